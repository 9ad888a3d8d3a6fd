package solvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import solvitor.block.ComposingCaseBlockEntity;
import solvitor.init.ModSounds;
import solvitor.item.ClicheData;
import solvitor.item.ClicheItem;
import solvitor.item.FormeItem;
import solvitor.network.ImageNetwork;
import solvitor.network.TypographyNetwork;
import solvitor.page.LineStyle;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The composing case is where letterpress pages are typeset. The screen works
 * like a small word processor — clicking or dragging selects letters, Shift
 * extends the selection. Each line can get its own size and alignment, and
 * letters can be made bold, italic, underlined or switched to the other face.
 * Letter styles apply to the selection, so several words on one line can differ.
 * Clichés on the forme can be dragged to a new place or removed.
 *
 * Line styles are attached to the line a paragraph starts on and inherited by
 * the lines it spans.
 */
public class ComposingCaseScreen extends Screen {

    private static final float FORME_SCALE = 0.60F;
    /** Selection tint, drawn behind the selected letters. */
    private static final int SELECTION = 0x603C78D8;

    private final BlockPos pos;
    // The page is what is typed, everything else is derived from it on demand.
    private final StringBuilder[] lines = new StringBuilder[Page.ROWS];
    /**
     * The marks hold one letter style per letter but can be shorter than the letters; a missing
     * mark is read through LineStyle.markAt.
     */
    private final StringBuilder[] marks = new StringBuilder[Page.ROWS]; // parallel to lines
    /**
     * A style is only valid where owners()[r] == r; rows spanned by a bigger line keep whatever is
     * there.
     */
    private final int[] styles = new int[Page.ROWS]; // only valid where a line starts
    private int row;
    private int col;
    // The other end of the selection; when it equals row/col there is no selection.
    private int anchorRow;
    private int anchorCol;
    // Letter marks given to newly typed letters.
    private int typingMark;
    private boolean selectingWithMouse;
    /**
     * loaded guards the one-time read from the forme, dirty records any edit, and saved makes the
     * page go out at most once.
     */
    private boolean loaded, dirty, saved;
    // Where the page sheet and the forme preview are drawn this frame.
    private int pageX, pageY, formeX, formeY;
    // A cliché can be dragged on the sheet to find a place before placing it.
    private int dragIndex = -1, dragDX, dragDY, dragCol, dragRow;
    private Button placeButton;
    // The style buttons, lit while their style is in effect.
    private final List<ToolButton> tools = new ArrayList<>();

    private record ToolButton(Button button, MutableComponent label, BooleanSupplier lit) {}

    public ComposingCaseScreen(BlockPos pos) {
        super(Component.translatable("block.glaidens_typography.composing_case"));
        this.pos = pos;
        for (int i = 0; i < Page.ROWS; i++) {
            lines[i] = new StringBuilder();
            marks[i] = new StringBuilder();
        }
    }

    @Nullable private ComposingCaseBlockEntity caseBlock() {
        return minecraft != null && minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof ComposingCaseBlockEntity be ? be : null;
    }

    @Override protected void init() {
        ComposingCaseBlockEntity be = caseBlock();
        // init() runs again whenever the window is resized. The loaded flag keeps the page from
        // being appended to the lines a second time.
        if (!loaded && be != null) {
            PageData page = FormeItem.page(be.forme());
            for (int i = 0; i < Page.ROWS; i++) {
                String l = page.line(i);
                String m = page.marks(i);
                lines[i].append(l);
                // The line's own mark is merged into every letter's mark, so from here on letter
                // styles are held per letter only.
                int lineMark = LineStyle.lineMark(page.style(i));
                for (int c = 0; c < l.length(); c++) {
                    marks[i].append(LineStyle.markChar(LineStyle.markAt(m, c) | lineMark));
                }
                styles[i] = LineStyle.layoutOnly(page.style(i));
            }
            loaded = true;
        }

        int formeW = 102;
        // The sheet is 170 wide, then a 24 gap, then the forme column.
        int width = Page.WIDTH + 24 + formeW;
        pageX = (this.width - width) / 2;
        // At least 44 keeps room above the sheet for the tool row at pageY - 36 and the label at
        // pageY - 11.
        pageY = Math.max(44, (this.height - Page.HEIGHT) / 2);
        formeX = pageX + Page.WIDTH + 24;
        formeY = pageY + 12;

        // Rebuilt on every init(), so without the clear, lit states would be tracked for buttons
        // that are no longer on screen.
        tools.clear();

        int x = pageX, by = pageY - 36;
        for (int s = 1; s <= 3; s++) {
            int size = s;
            x = lineTool(x, by, 20, Component.literal(s + "×"), "size",
                    st -> LineStyle.size(st) == size, st -> LineStyle.withSize(st, size));
        }
        x += 4;
        String[] alignGlyph = {"⇤", "↔", "⇥"};
        String[] alignKey = {"align_left", "align_center", "align_right"};
        for (int a = 0; a < 3; a++) {
            int align = a;
            x = lineTool(x, by, 20, Component.literal(alignGlyph[a]), alignKey[a],
                    st -> LineStyle.align(st) == align, st -> LineStyle.withAlign(st, align));
        }
        x += 4;
        // The letter styles act at character level: on the selection when there
        // is one, on what is typed from here when there is not.
        x = letterTool(x, by, 20, Component.literal("Ж").withStyle(ChatFormatting.BOLD), "bold", LineStyle.MARK_BOLD);
        x = letterTool(x, by, 20, Component.literal("К").withStyle(ChatFormatting.ITALIC), "italic", LineStyle.MARK_ITALIC);
        x = letterTool(x, by, 20, Component.literal("Ч").withStyle(ChatFormatting.UNDERLINE), "underline", LineStyle.MARK_UNDERLINE);
        x += 4;
        // The face button is drawn in the other face, so it shows what pressing it changes.
        letterTool(x, by, 28, Component.literal("Аа").withStyle(PageRenderer.mcStyle(LineStyle.toggleFace(0))),
                "face", LineStyle.MARK_FACE);

        addRenderableWidget(Button.builder(Component.translatable("screen.glaidens_typography.case.lock_up"),
                        b -> onClose())
                .bounds(formeX, formeY + 128 + 14, formeW, 20).build());

        addRenderableWidget(Button.builder(Component.translatable("screen.glaidens_typography.case.distribute"),
                        b -> {
                            for (int i = 0; i < Page.ROWS; i++) {
                                lines[i].setLength(0);
                                marks[i].setLength(0);
                                styles[i] = 0;
                            }
                            col = 0;
                            row = 0;
                            collapse();
                            dirty = true;
                            click(0.7F);
                        })
                .bounds(formeX, formeY + 128 + 38, formeW, 20).build());
        placeButton = addRenderableWidget(Button.builder(Component.translatable("screen.glaidens_typography.case.place_block"),
                        b -> PacketDistributor.sendToServer(
                                new ImageNetwork.C2SClicheOp(pos, ImageNetwork.C2SClicheOp.PLACE, 0, caretCell(), row)))
                .bounds(formeX, formeY + 128 + 62, formeW, 20).build());
    }

    private int addTool(int x, int y, int w, MutableComponent label, String key,
                        BooleanSupplier lit, Runnable action) {
        Button b = addRenderableWidget(Button.builder(label, btn -> {
            action.run();
            dirty = true;
            click(1.1F);
        }).bounds(x, y, w, 18).tooltip(Tooltip.create(Component.translatable(
                "screen.glaidens_typography.case.style." + key))).build());
        tools.add(new ToolButton(b, label, lit));
        // The next button starts 2 pixels after this one.
        return x + w + 2;
    }

    /** A button that styles whole lines: lit while the caret's line has the style. */
    private int lineTool(int x, int y, int w, MutableComponent label, String key,
                         IntPredicate active, IntUnaryOperator apply) {
        return addTool(x, y, w, label, key, () -> active.test(styles[row]), () -> {
            int r1 = Math.min(row, anchorRow);
            int r2 = Math.max(row, anchorRow);
            for (int r = r1; r <= r2; r++) {
                // Only rows that own their paragraph hold a style; the rows a bigger line spans,
                // including those a line just styled above now spans, are skipped.
                if (owners()[r] != r) continue; // continuation lines live with their paragraph
                styles[r] = apply.applyAsInt(styles[r]);
                trimTo(r); // a bigger size holds fewer letters
            }
            // An end left on a row that a bigger line now spans moves up to that line.
            row = owners()[row];
            anchorRow = owners()[anchorRow];
            // A bigger size can shrink the capacity under either end of the selection, so both
            // ends are pulled back inside it.
            col = Math.min(col, LineStyle.capacity(styles[row]));
            anchorCol = Math.min(anchorCol, LineStyle.capacity(styles[anchorRow]));
        });
    }

    /** A button for a character-mark flag: on the selection when there is one,
     *  otherwise on whatever is typed from the caret. */
    private int letterTool(int x, int y, int w, MutableComponent label, String key, int flag) {
        return addTool(x, y, w, label, key,
                () -> hasSelection() ? selectionAll(flag) : (typingMark & flag) != 0, () -> {
                    if (!hasSelection()) {
                        typingMark ^= flag;
                        return;
                    }
                    // A selection that already carries the flag loses it; otherwise
                    // it all gains it.
                    boolean on = !selectionAll(flag);
                    forEachSelected((r, i) -> setMark(r, i,
                            on ? markOf(r, i) | flag : markOf(r, i) & ~flag));
                    // The typing mark follows the change, so letters typed right after match the
                    // selection just styled.
                    typingMark = on ? typingMark | flag : typingMark & ~flag;
                });
    }

    // ---------------------------------------------------------------- selection

    private boolean hasSelection() {
        return row != anchorRow || col != anchorCol;
    }

    private void collapse() {
        anchorRow = row;
        anchorCol = col;
    }

    /** Whether the caret is the first of the two ends, in reading order. */
    private boolean caretBeforeAnchor() {
        return row < anchorRow || (row == anchorRow && col < anchorCol);
    }

    /** Visits every selected letter, in reading order. */
    private void forEachSelected(LetterVisitor v) {
        // Nothing is visited when the caret and the anchor coincide.
        if (!hasSelection()) return;
        boolean caretFirst = caretBeforeAnchor();
        int r1 = caretFirst ? row : anchorRow;
        int c1 = caretFirst ? col : anchorCol;
        int r2 = caretFirst ? anchorRow : row;
        int c2 = caretFirst ? anchorCol : col;
        int[] owners = owners();
        for (int r = r1; r <= r2; r++) {
            if (owners[r] != r) continue;
            int from = r == r1 ? c1 : 0;
            int to = r == r2 ? c2 : lines[r].length();
            // An end may sit past the last letter, since the caret can be carried there, so only
            // letters that exist are visited.
            for (int i = from; i < Math.min(to, lines[r].length()); i++) v.visit(r, i);
        }
    }

    /** Whether every selected letter carries this flag. Spaces do not vote, so a
     *  selection that crosses them is not reported as half styled. */
    private boolean selectionAll(int flag) {
        // The first value means no voting letter lacks the flag; the second means at least one
        // letter voted. A selection of spaces only is therefore never reported as styled, and
        // pressing the button turns the flag on.
        boolean[] all = {true, false};
        forEachSelected((r, i) -> {
            if (lines[r].charAt(i) == ' ') return;
            all[1] = true;
            if ((markOf(r, i) & flag) == 0) all[0] = false;
        });
        return all[0] && all[1];
    }

    private String selectedText() {
        StringBuilder sb = new StringBuilder();
        int[] lastRow = {-1};
        forEachSelected((r, i) -> {
            // A line break goes between paragraphs; the rows a line spans give no breaks of their
            // own.
            if (lastRow[0] >= 0 && r != lastRow[0]) sb.append('\n');
            lastRow[0] = r;
            sb.append(lines[r].charAt(i));
        });
        return sb.toString();
    }

    /** Removes the selected letters of each paragraph; the caret lands where
     *  the selection began. */
    private void deleteSelection() {
        if (!hasSelection()) return;
        boolean caretFirst = caretBeforeAnchor();
        int r1 = caretFirst ? row : anchorRow;
        int c1 = caretFirst ? col : anchorCol;
        int r2 = caretFirst ? anchorRow : row;
        int c2 = caretFirst ? anchorCol : col;
        int[] owners = owners();
        for (int r = r1; r <= r2; r++) {
            if (owners[r] != r) continue;
            int from = r == r1 ? c1 : 0;
            int to = r == r2 ? c2 : lines[r].length();
            deleteRange(r, from, to);
        }
        row = r1;
        col = c1;
        collapse();
        dirty = true;
    }

    @FunctionalInterface
    private interface LetterVisitor {
        void visit(int r, int i);
    }

    private int[] owners() {
        return LineStyle.owners(r -> styles[r]);
    }

    private int sizeOf(int r) {
        return LineStyle.sizeAt(r, styles[r]);
    }

    /** The cell the line's letters start at — right, for a right-aligned one. */
    private int startCell(int r) {
        return LineStyle.startCol(styles[r], r, trimmedLength(lines[r]));
    }

    /** The absolute cell the caret sits in. */
    private int caretCell() {
        // The sheet has 22 cells to a row, so the caret cell stops at 22. For example, col 11 on a
        // size-2 line starting at cell 0 gives cell 22.
        return Math.min(Page.COLS, startCell(row) + col * sizeOf(row));
    }

    /**
     * The paragraph and text position under a point on the sheet, like the
     * caret — choose line, choose letter.
     */
    private int[] positionAt(double mx, double my) {
        // The sheet has an 8-pixel margin, with cells 7 pixels wide and rows 9 pixels tall.
        int r = (int) Math.floor((my - pageY - Page.MARGIN) / Page.LINE_H);
        r = Math.max(0, Math.min(21, r));
        // A click on a row spanned by a bigger line lands on the row that owns it.
        r = owners()[r];
        int c = (int) Math.floor((mx - pageX - Page.MARGIN) / Page.CELL_W);
        // The position is counted in letters, each as wide as the line's size.
        int idx = Math.max(0, Math.round((float) (c - startCell(r)) / sizeOf(r)));
        // Left-aligned lines can be clicked past their end (ready to type);
        // centred and right-aligned lines only reach as far as the letters.
        boolean leftSet = LineStyle.align(styles[r]) == LineStyle.ALIGN_LEFT;
        return new int[]{r, Math.min(idx, leftSet
                ? LineStyle.capacity(styles[r]) : trimmedLength(lines[r]))};
    }

    private void click(float pitch) {
        if (minecraft.level != null)
            minecraft.level.playLocalSound(pos, ModSounds.TYPE_SET.get(), SoundSource.BLOCKS, 0.25F,
                    pitch + minecraft.level.random.nextFloat() * 0.2F, false);
    }

    private int markOf(int r, int i) {
        return LineStyle.markAt(marks[r].toString(), i);
    }

    private void setMark(int r, int i, int code) {
        StringBuilder m = marks[r];
        while (m.length() <= i) m.append('a');
        m.setCharAt(i, LineStyle.markChar(code));
    }

    /** The letter style to take for typing: the letter before the caret, like a
     *  word processor does. */
    private void pickUpTypingMark() {
        typingMark = col > 0 ? markOf(row, col - 1) : 0;
    }

    private void moveTo(int r, int c, boolean extend) {
        row = r;
        col = c;
        // Without extend, the anchor follows the caret and any selection is dropped.
        if (!extend) collapse();
        pickUpTypingMark();
    }

    // ---------------------------------------------------------------- editing

    private void insert(char ch) {
        deleteSelection();

        // On a left-aligned line the caret is pushed past any image it would land on.
        if (LineStyle.align(styles[row]) == LineStyle.ALIGN_LEFT) {
            // The list comes from the forme on the block entity, so an image placed or moved since
            // the last frame is already counted here.
            for (PlacedImage im : images())
                if (im.covers(caretCell(), row))
                    col = Math.max(col, (im.col() + im.w() + sizeOf(row) - 1) / sizeOf(row)); // the caret counts letters of the line's size
        }

        StringBuilder l = lines[row];
        StringBuilder m = marks[row];
        int cap = LineStyle.capacity(styles[row]);
        int len = trimmedLength(l);
        // Only where the line has room.
        if (col >= cap || !(len < cap || col >= len)) return;
        // The caret may be carried past the end of the line — padding is only
        // made up for the moment the first letter is written.
        while (l.length() < col) l.append(' ');
        while (m.length() < col) m.append('a');
        l.insert(col, ch);
        // The typed letter takes the current typing mark.
        m.insert(col, LineStyle.markChar(typingMark));
        // Drop trailing spaces and anything past the line's capacity.
        trimTo(row);
        col++;
        collapse();
        dirty = true;
    }

    private void deleteRange(int r, int from, int to) {
        StringBuilder l = lines[r];
        StringBuilder m = marks[r];
        int end = Math.min(to, l.length());
        // Nothing happens when the range starts at or past the end of the letters.
        if (from >= end) return;
        l.delete(from, end);
        // The marks can be shorter than the letters; delete only what they hold.
        if (from < m.length()) m.delete(from, Math.min(end, m.length()));
        trimTo(r);
    }

    /** Moves the caret to the start of the next line, past the rows this one spans. */
    private void newline() {
        // A line spans as many rows as its size. For example, a size-2 line on row 4 covers rows 4
        // and 5, so the next line is row 6. On the last line the caret stays put.
        int next = row + sizeOf(row);
        if (next < Page.ROWS) moveTo(next, 0, false);
    }

    private static int trimmedLength(StringBuilder l) {
        int end = l.length();
        while (end > 0 && l.charAt(end - 1) == ' ') end--;
        return end;
    }

    /** The page does not keep padding: the trailing spaces are not written. */
    private void trimTo(int r) {
        StringBuilder l = lines[r];
        l.setLength(Math.min(trimmedLength(l), LineStyle.capacity(styles[r])));
        // The marks never outlast the letters they style.
        if (marks[r].length() > l.length()) marks[r].setLength(l.length());
    }

    @Override public boolean charTyped(char c, int modifiers) {
        if (!Page.isTypeable(c)) return false;
        insert(c);
        click(1.6F);
        return true;
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        // Escape goes to the base screen, which calls onClose() and so sends the page.
        if (key == GLFW.GLFW_KEY_ESCAPE) return super.keyPressed(key, scan, mods);
        // Clipboard and select-all shortcuts come first.
        boolean shift = (mods & GLFW.GLFW_MOD_SHIFT) != 0;
        StringBuilder l = lines[row];
        if (Screen.isSelectAll(key)) {
            // The selection ends in the paragraph that holds the last row, after its last letter.
            int last = owners()[21];
            anchorRow = 0;
            anchorCol = 0;
            row = last;
            col = trimmedLength(lines[last]);
            return true;
        }
        if (Screen.isCopy(key)) {
            if (hasSelection()) minecraft.keyboardHandler.setClipboard(selectedText());
            return true;
        }
        if (Screen.isCut(key)) {
            if (hasSelection()) {
                minecraft.keyboardHandler.setClipboard(selectedText());
                deleteSelection();
                click(1.3F);
            }
            return true;
        }
        if (Screen.isPaste(key)) {
            paste(minecraft.keyboardHandler.getClipboard());
            return true;
        }
        switch (key) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { deleteSelection(); newline(); }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (hasSelection()) {
                    deleteSelection();
                    click(1.3F);
                } else if (col > 0) {
                    // With the caret past the last letter, deleteRange removes nothing and
                    // Backspace only moves the caret left.
                    deleteRange(row, col - 1, col);
                    col--;
                    collapse();
                    dirty = true;
                    click(1.3F);
                } else if (row > 0) {
                    // Backspace at the start of a paragraph moves the caret to the
                    // end of the previous one
                    int r = owners()[row - 1];
                    moveTo(r, trimmedLength(lines[r]), false);
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (hasSelection()) {
                    deleteSelection();
                    click(1.3F);
                } else if (col < l.length()) {
                    deleteRange(row, col, col + 1);
                    dirty = true;
                    click(1.3F);
                }
            }
            case GLFW.GLFW_KEY_LEFT -> moveTo(row, Math.max(0, col - 1), shift);
            case GLFW.GLFW_KEY_RIGHT -> moveTo(row, Math.min(LineStyle.capacity(styles[row]), col + 1), shift);
            case GLFW.GLFW_KEY_DOWN -> {
                // Down skips the rows the current line spans. It stays put when the next line
                // would start past row 21.
                int r = row + sizeOf(row) < Page.ROWS ? row + sizeOf(row) : row;
                // Crossing into a smaller line clamps the column to what that
                // line holds, otherwise the caret would be carried past its end
                moveTo(r, Math.min(col, LineStyle.capacity(styles[r])), shift);
            }
            case GLFW.GLFW_KEY_UP -> {
                // Up goes to the paragraph owning the row above, so a multi-row line is entered at
                // its first row.
                int r = row > 0 ? owners()[row - 1] : row;
                moveTo(r, Math.min(col, LineStyle.capacity(styles[r])), shift);
            }
            case GLFW.GLFW_KEY_HOME -> moveTo(row, 0, shift);
            case GLFW.GLFW_KEY_END -> moveTo(row, trimmedLength(l), shift);
        }
        return true;
    }

    /** Inserts clipboard text at the caret, honouring its line breaks. */
    private void paste(String text) {
        deleteSelection();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // At the last line newline() does nothing, so the following text keeps filling the
            // same line until insert refuses it.
            if (ch == '\n') newline();
            else if (ch == '\t') insert(' ');
            else if (Page.isTypeable(ch)) insert(ch); // insert drops what does not fit
        }
        click(1.0F);
    }

    // ---------------------------------------------------------------- images

    private List<PlacedImage> images() {
        ComposingCaseBlockEntity be = caseBlock();
        return be == null ? List.of() : FormeItem.page(be.forme()).images();
    }

    private int imageAt(int c, int r) {
        List<PlacedImage> ims = images();
        for (int i = 0; i < ims.size(); i++) if (ims.get(i).covers(c, r)) return i;
        return -1;
    }

    private boolean onPage(double mx, double my) {
        return mx >= pageX && mx < pageX + Page.WIDTH
                && my >= pageY && my < pageY + Page.HEIGHT;
    }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (super.mouseClicked(mx, my, button)) {
            setFocused(null);
            return true;
        }
        if (!onPage(mx, my)) return false;

        int c = (int) Math.floor((mx - pageX - Page.MARGIN) / Page.CELL_W);
        int r = (int) Math.floor((my - pageY - Page.MARGIN) / Page.LINE_H);
        // The margins give negative cells and the far edge gives cells of 22 or more; neither is
        // looked up.
        int hit = c >= 0 && c < Page.COLS && r >= 0 && r < Page.ROWS ? imageAt(c, r) : -1;

        if (hit >= 0 && button == 1) {
            // Right click removes the cliché
            PacketDistributor.sendToServer(
                    new ImageNetwork.C2SClicheOp(pos, ImageNetwork.C2SClicheOp.REMOVE, hit, 0, 0));
            return true;
        }
        if (hit >= 0 && button == 0) {
            // Left click on a cliché starts dragging it
            PlacedImage im = images().get(hit);
            dragIndex = hit;
            // The offset keeps the point of the cliché that was grabbed under the pointer while it
            // moves.
            dragDX = c - im.col();
            dragDY = r - im.row();
            dragCol = im.col();
            dragRow = im.row();
            return true;
        }

        // Only the left button places the caret and starts a selection.
        if (button != 0) return false;

        int[] p = positionAt(mx, my);
        moveTo(p[0], p[1], Screen.hasShiftDown());
        selectingWithMouse = true;
        return true;
    }

    @Override public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragIndex >= 0) {
            // The place may run off the sheet while dragging; the outline in render() is clamped
            // so it always shows on the sheet.
            dragCol = (int) Math.floor((mx - pageX - Page.MARGIN) / Page.CELL_W) - dragDX;
            dragRow = (int) Math.floor((my - pageY - Page.MARGIN) / Page.LINE_H) - dragDY;
            return true;
        }
        if (selectingWithMouse) {
            // The end moves, the anchor stays: the selection grows or shrinks
            // with the pointer, as it does in any editor
            int[] p = positionAt(mx, my);
            row = p[0];
            col = p[1];
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override public boolean mouseReleased(double mx, double my, int button) {
        // Any release ends a mouse selection, whichever button went up.
        selectingWithMouse = false;
        if (dragIndex >= 0) {
            List<PlacedImage> ims = images();
            // The image list can be shorter by now than when the drag began; then nothing is sent.
            if (dragIndex < ims.size()) {
                PlacedImage im = ims.get(dragIndex);
                // Dropping a cliché on its own place is not worth a packet
                if (im.col() != dragCol || im.row() != dragRow)
                    PacketDistributor.sendToServer(new ImageNetwork.C2SClicheOp(pos,
                            ImageNetwork.C2SClicheOp.MOVE, dragIndex, dragCol, dragRow));
            }
            dragIndex = -1;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    // ---------------------------------------------------------------- invariants

    @Override public void tick() {
        // The screen closes when the case is gone, lacks a forme or a fount,
        // or the player walked away.
        ComposingCaseBlockEntity be = caseBlock();
        // 64 is the square of 8, so the screen closes beyond 8 blocks from the case's centre.
        boolean tooFar = minecraft.player == null
                || minecraft.player.distanceToSqr(Vec3.atCenterOf(pos)) > 64.0;
        if (be == null || be.forme().isEmpty() || be.fount().isEmpty() || tooFar) {
            // Marking the page as saved first means a close forced here sends no edits.
            saved = true;
            onClose();
        }
    }

    @Override public void onClose() {
        // The composed page is sent once, on close.
        if (!saved && dirty)
            PacketDistributor.sendToServer(new TypographyNetwork.C2SComposeForme(
                    pos, textList(), styleList(), markList()));
        saved = true;
        super.onClose();
    }

    private List<String> textList() {
        List<String> out = new ArrayList<>();
        for (StringBuilder l : lines) out.add(l.toString());
        return out;
    }

    private List<Integer> styleList() {
        List<Integer> out = new ArrayList<>();
        for (int s : styles) out.add(s);
        return out;
    }

    private List<String> markList() {
        List<String> out = new ArrayList<>();
        for (StringBuilder m : marks) out.add(m.toString());
        return out;
    }

    // ---------------------------------------------------------------- rendering

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        ComposingCaseBlockEntity be = caseBlock();
        ClicheData waiting = be == null ? null : ClicheItem.data(be.cliche());
        // Placing needs a cliché waiting in the case.
        placeButton.active = waiting != null;
        // The style buttons show what is in effect at the caret, or at the
        // selection when there is one.
        for (ToolButton t : tools)
            t.button().setMessage(t.label().copy().withStyle(
                    t.lit().getAsBoolean() ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
        super.render(g, mouseX, mouseY, partialTick);

        List<String> text = textList();
        List<Integer> st = styleList();
        List<String> mk = markList();
        List<PlacedImage> imgs = images();

        g.drawString(font, Component.translatable("screen.glaidens_typography.case.page"),
                pageX, pageY - 11, 0xFFD8D2C4, false);
        PageRenderer.drawPaper(g, pageX, pageY);
        // The selection first, so the letters are read against the tint.
        forEachSelected((r, i) -> {
            int size = sizeOf(r);
            int cx = pageX + Page.MARGIN + (startCell(r) + i * size) * Page.CELL_W;
            int cy = pageY + Page.MARGIN + r * Page.LINE_H - 1;
            g.fill(cx, cy, cx + size * Page.CELL_W, cy + size * Page.LINE_H, SELECTION);
        });
        PageRenderer.drawText(g, font, Page.ROWS, text::get, st::get, mk::get, Page.INK_BLACK,
                pageX, pageY, imgs);
        PageRenderer.drawImages(g, imgs, Page.INK_BLACK, pageX, pageY);

        // A bar in the margin marks the caret's line, all the rows it spans
        g.fill(pageX + 2, pageY + Page.MARGIN + row * Page.LINE_H - 1,
                pageX + 4, pageY + Page.MARGIN + (row + sizeOf(row)) * Page.LINE_H - 1,
                0x60B03020);
        // The cliché being dragged gets an outline where it will fall
        if (dragIndex >= 0 && dragIndex < imgs.size()) {
            PlacedImage im = imgs.get(dragIndex);
            // This uses the same clamping as the waiting cliché below, so the outline stays on the
            // sheet while the pointer is off it.
            int gx = pageX + Page.MARGIN + Math.max(0, Math.min(dragCol, Page.COLS - im.w())) * Page.CELL_W;
            int gy = pageY + Page.MARGIN + Math.max(0, Math.min(dragRow, Page.ROWS - im.h())) * Page.LINE_H;
            g.renderOutline(gx, gy, im.w() * Page.CELL_W, im.h() * Page.LINE_H, 0xFFB03020);
        }
        // The cliché to be placed is also seen where it will be put when placed
        if (waiting != null) {
            // The outline is clamped so the whole cliché fits on the sheet. For example, a cliché
            // 5 wide starts at cell 17 at most.
            int pc = Math.max(0, Math.min(caretCell(), Page.COLS - waiting.w()));
            int pr = Math.max(0, Math.min(row, Page.ROWS - waiting.h()));
            g.renderOutline(pageX + Page.MARGIN + pc * Page.CELL_W,
                    pageY + Page.MARGIN + pr * Page.LINE_H,
                    waiting.w() * Page.CELL_W, waiting.h() * Page.LINE_H, 0x80306090);
        }
        // The caret blinks, shown for 450 ms and hidden for the next 450.
        if (Util.getMillis() / 450 % 2 == 0) {
            int cx = pageX + Page.MARGIN + caretCell() * Page.CELL_W;
            int cy = pageY + Page.MARGIN + row * Page.LINE_H;
            // A 1-pixel bar to the left of the caret cell, as tall as every row the line spans.
            g.fill(cx - 1, cy - 1, cx, cy + Page.LINE_H * sizeOf(row) - 1, 0xFFB03020);
        }

        g.drawString(font, Component.translatable("screen.glaidens_typography.case.forme"),
                formeX, formeY - 11, 0xFFD8D2C4, false);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(formeX, formeY, 0);
        pose.scale(FORME_SCALE, FORME_SCALE, 1F);
        // The forme preview is drawn from the sanitized page.
        PageRenderer.drawForme(g, font, PageData.sanitized(text, Page.INK_BLACK, imgs, st, mk),
                0, 0, 0xFF8E8C86, 0xFFE4E0D6);
        pose.popPose();

        g.drawCenteredString(font, Component.translatable("screen.glaidens_typography.case.position",
                row + 1, Page.ROWS, col + 1, LineStyle.capacity(styles[row])),
                width / 2, pageY + Page.HEIGHT + 6, 0xFF8C877C);
        g.drawCenteredString(font, Component.translatable("screen.glaidens_typography.case.hint"),
                width / 2, this.height - 14, 0xFF6C685F);
    }

    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Darkens the whole screen, without the vanilla blur.
        g.fill(0, 0, width, height, 0xC0101012);
    }

    /**
     * The game keeps running while the case is open; tick() relies on this to notice the player
     * walking away.
     */
    @Override public boolean isPauseScreen() {
        return false;
    }
}
