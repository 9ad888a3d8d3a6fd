package solvitor.block;

import solvitor.init.ModBlockEntities;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.page.Layer;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a sheet being typed on, plus the ribbon. The grid is 22 rows of 22 columns.
 */
public class TypewriterBlockEntity extends BlockEntity {
    /**
     * Key codes are negative so they can never clash with a character code, which is never below
     * zero.
     */
    public static final int KEY_BACKSPACE = -1;
    public static final int KEY_RETURN = -2;

    private ItemStack ribbon = ItemStack.EMPTY;
    private boolean hasSheet;
    /**
     * One entry per row, never null; trailing spaces are always trimmed off, so a line may be
     * shorter than the column it is typed at.
     */
    private final String[] lines = new String[Page.ROWS];
    /**
     * Row of the typing head, kept within 0..21.
     */
    private int row;
    /**
     * Column of the typing head, kept within 0..22; 22 means the line is full and the next inked
     * key is refused.
     */
    private int col;
    // The page under the typed lines: its own ink, plus one layer per other ribbon colour
    // struck on it.
    private PageData base = PageData.EMPTY;

    public TypewriterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TYPEWRITER.get(), pos, state);
        // Lines start empty rather than null, so setChar and saving can read any row straight
        // away.
        java.util.Arrays.fill(lines, "");
    }

    public boolean hasSheet() {
        return hasSheet;
    }

    /**
     * Mirrors whether a sheet is loaded into the block state's SHEET property (server only).
     */
    private void showSheet() {
        if (level == null || level.isClientSide) {
            return;
        }
        BlockState st = level.getBlockState(worldPosition);
        if (st.hasProperty(TypewriterBlock.SHEET)
                && st.getValue(TypewriterBlock.SHEET) != hasSheet) {
            // Only writes when the property differs, so repeated calls cost no block update; flag
            // 3 also sends the change to clients.
            level.setBlock(worldPosition, st.setValue(TypewriterBlock.SHEET, hasSheet), 3);
        }
    }

    /** The ribbon in the slot, possibly worn out. */
    public ItemStack ribbon() {
        return ribbon;
    }

    public int row() {
        return row;
    }

    public int col() {
        return col;
    }

    public String line(int i) {
        return lines[i];
    }

    /** A ribbon is dry once its damage reaches its maximum. */
    public static boolean isDry(ItemStack ribbon) {
        // An item with no durability has a maximum damage of 0, so it reads as dry from the start.
        return ribbon.getDamageValue() >= ribbon.getMaxDamage();
    }

    public PageData page() {
        // The typed lines replace the base page's own lines; the layers and other data come from
        // the base.
        return base.withLines(Arrays.asList(lines));
    }

    // ---- carrying sheets in and out ----

    /** Put a sheet into the carriage, replacing whatever text was there. */
    public void loadSheet(PageData data) {
        // Lines past the sheet's own count stay empty; a sheet with more than 22 lines would
        // overrun the array.
        java.util.Arrays.fill(lines, "");
        for (int i = 0; i < data.lines().size(); i++) {
            lines[i] = data.lines().get(i);
        }
        base = data;
        hasSheet = true;
        showSheet();
        // Resume on the line after the last used one.
        // A full page leaves the head at the last line so nothing extends past the bottom.
        int used = data.lines().size();
        // For example, a sheet with 5 used lines puts the head at row 5, column 0.
        if (used < Page.ROWS) {
            row = used;
            col = 0;
        } else {
            row = 21;
            // On a full page the head sits after the text of the last line, capped at 22.
            col = Math.min(lines[row].length(), Page.COLS);
        }
        sync();
    }

    /** Roll the finished page out. Empty when nothing was in the carriage. */
    public ItemStack takeSheet() {
        if (!hasSheet) {
            return ItemStack.EMPTY;
        }
        // Captured before the carriage is cleared below.
        PageData data = page();
        hasSheet = false;
        showSheet();
        java.util.Arrays.fill(lines, "");
        base = PageData.EMPTY;
        col = 0;
        row = 0;
        sync();

        if (data.isBlank()) {
            // Nothing was typed on it: it is still a blank sheet, and a blank sheet is
            // paper.
            return new ItemStack(net.minecraft.world.item.Items.PAPER);
        }
        ItemStack sheet = new ItemStack(ModItems.TYPED_SHEET.get());
        sheet.set(ModDataComponents.PAGE.get(), data);
        return sheet;
    }

    // ---- ribbon swapping ----

    /** Fit a ribbon; returns whatever was in the slot before. */
    public ItemStack swapRibbon(ItemStack fresh) {
        // The returned stack now belongs to the caller; passing ItemStack.EMPTY just removes the
        // ribbon.
        ItemStack old = ribbon;
        ribbon = fresh;
        sync();
        return old;
    }

    // ---- the strike ----

    /**
     * Commit one key at the carriage and advance it. Typing and spacing both move across a
     * line; return moves down one line and back to the margin. Backspace steps back one
     * column and erases the character there.
     */
    public KeyResult press(int key) {
        if (!hasSheet) {
            return KeyResult.NO_SHEET;
        }
        KeyResult r;
        // Return never scrolls: on the last row it does nothing and syncs nothing.
        if (key == KEY_RETURN) {
            // No line below the last one.
            if (row >= 21) {
                return KeyResult.PAGE_END;
            }
            row++;
            col = 0;
            r = KeyResult.RETURNED;
        } else if (key == KEY_BACKSPACE) {
            // Backspace does not wrap back to the previous line.
            if (col == 0) {
                return KeyResult.AT_MARGIN;
            }
            col--;
            setChar(row, col, ' ');
            // A character struck in another colour lives only in a layer, so the layers must be
            // cleared at this cell too.
            liftFromRuns(row, col);
            r = KeyResult.MOVED;
        } else {
            if (!Page.isTypeable(key)) {
                return KeyResult.IGNORED;
            }
            // Column 22 is one past the last cell, so the line is full.
            if (col >= Page.COLS) {
                return KeyResult.AT_MARGIN;
            }
            // Only inked characters need a ribbon; a space just moves the carriage.
            if (key == ' ') {
                // A space moves the head but does not overwrite what is already under it, and it
                // costs no ribbon.
                col++;
                r = KeyResult.MOVED;
            } else if (ribbon.isEmpty()) {
                return KeyResult.NO_RIBBON;
            } else if (isDry(ribbon)) {
                return KeyResult.RIBBON_DRY;
            } else {
                strike(row, col, (char) key);
                col++;
                // One point of wear per inked character, so a ribbon with a maximum damage of N
                // prints N characters.
                ribbon.setDamageValue(ribbon.getDamageValue() + 1);
                r = KeyResult.STRUCK;
            }
        }
        // Refused keys return early above, so nothing is marked changed or sent for them.
        sync();
        return r;
    }

    /**
     * The bell for {@code press}'s result. Fires when a struck key or a space moves the
     * carriage to column 17.
     */
    public boolean bellRings(KeyResult r, int key) {
        boolean forward = (r == KeyResult.STRUCK)
                || (r == KeyResult.MOVED && key == ' ');
        // col has already advanced here, so the bell rings on the step from 16 to 17; backspacing
        // onto 17 never rings.
        return forward && col == Page.COLS - Page.BELL_BEFORE_END;
    }

    /**
     * Print one character in the ribbon's current colour. A colour other than the page's
     * own ink goes into its own layer on top.
     */
    private void strike(int r, int c, char ch) {
        // Alpha is masked off, so the colour compares equal to the page's RGB ink.
        int ink = InkTools.inkColor(ribbon) & 0xFFFFFF;

        // A page with nothing on it yet takes the ink in the machine as its own.
        boolean clean = base.layers().isEmpty() && java.util.Arrays.stream(lines).allMatch(String::isBlank);
        if (clean && ink != base.ink()) {
            base = base.withInk(ink);
        }
        if (ink == base.ink()) {
            setChar(r, c, ch);
            return;
        }
        // The same colour lands in the same layer again; once eight layers exist, a new
        // colour prints in the page's own ink.
        List<Layer> runs = new ArrayList<>(base.layers());
        // If a colour were somehow in several layers, the last one would be used.
        int at = -1;
        for (int i = 0; i < runs.size(); i++) {
            if (runs.get(i).ink() == ink) {
                at = i;
            }
        }
        // At most 8 layers; an existing colour still goes into its own layer past that limit.
        if (at < 0 && runs.size() >= PageData.MAX_LAYERS) {
            setChar(r, c, ch);
            return;
        }

        // A new colour starts from a page with no lines, in that ink.
        PageData run = at >= 0 ? runs.get(at).asPage() : PageData.sanitized(List.of(), ink);
        String[] l = new String[Page.ROWS];
        for (int i = 0; i < Page.ROWS; i++) {
            l[i] = run.line(i);
        }
        // Only the layer gets the character; the page's own line at this cell is left as it was.
        l[r] = put(l[r], c, ch);
        Layer updated = Layer.of(run.withLines(Arrays.asList(l)));
        if (at >= 0) {
            runs.set(at, updated);
        } else {
            runs.add(updated);
        }
        base = base.withLayers(runs);
    }

    /** Erasing a cell also erases it from every colour layer. */
    private void liftFromRuns(int r, int c) {
        // Nothing to erase when there are no colour layers.
        if (base.layers().isEmpty()) {
            return;
        }
        List<Layer> runs = new ArrayList<>();
        for (Layer run : base.layers()) {
            PageData p = run.asPage();
            String[] l = new String[Page.ROWS];
            for (int i = 0; i < Page.ROWS; i++) {
                l[i] = p.line(i);
            }
            l[r] = put(l[r], c, ' ');
            runs.add(Layer.of(p.withLines(Arrays.asList(l))));
        }
        base = base.withLayers(runs);
    }

    /** One character into one line, padding as needed and trimming trailing blanks. */
    private static String put(String line, int c, char ch) {
        StringBuilder sb = new StringBuilder(line);
        // For example, put("ab", 4, 'x') pads to "ab  x", and put("ab", 1, ' ') trims back to "a".
        while (sb.length() <= c) {
            sb.append(' ');
        }
        sb.setCharAt(c, ch);
        int end = sb.length();
        while (end > 0 && sb.charAt(end - 1) == ' ') {
            end--;
        }
        sb.setLength(end);
        return sb.toString();
    }

    /**
     * Same padding and trimming as put, applied to the typed lines.
     */
    private void setChar(int r, int c, char ch) {
        StringBuilder sb = new StringBuilder(lines[r]);
        while (sb.length() <= c) {
            sb.append(' ');
        }
        sb.setCharAt(c, ch);
        // Re-trim: trailing blanks are not stored.
        int end = sb.length();
        while (end > 0 && sb.charAt(end - 1) == ' ') {
            end--;
        }
        sb.setLength(end);
        lines[r] = sb.toString();
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // Flag 3 sends the change to clients, which receive the tag from getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    // ---- persistence & client sync ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);
        // An empty ribbon is left out; loading reads a missing key as EMPTY.
        if (!ribbon.isEmpty()) {
            tag.put("ribbon", ribbon.save(reg));
        }
        tag.putBoolean("sheet", hasSheet);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (String l : lines) {
            list.add(net.minecraft.nbt.StringTag.valueOf(l));
        }
        tag.put("lines", list);
        tag.putInt("row", row);
        tag.putInt("col", col);
        // The page beneath, with every colour layer.
        tag.put("base", PageData.CODEC.encodeStart(NbtOps.INSTANCE, base).getOrThrow());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        ribbon = tag.contains("ribbon") ? ItemStack.parseOptional(reg, tag.getCompound("ribbon")) : ItemStack.EMPTY;
        hasSheet = tag.getBoolean("sheet");
        java.util.Arrays.fill(lines, "");
        // Type 8 is a string tag, so entries of any other type give an empty list.
        net.minecraft.nbt.ListTag list = tag.getList("lines", 8);
        for (int i = 0; i < Math.min(list.size(), Page.ROWS); i++) {
            String l = list.getString(i);
            // Saved lines longer than the 22-column grid are cut down to 22 characters.
            lines[i] = l.length() > Page.COLS ? l.substring(0, Page.COLS) : l;
        }
        // Clamped to the same ranges press keeps, so a bad tag cannot put the head off the grid.
        row = Math.max(0, Math.min(21, tag.getInt("row")));
        col = Math.max(0, Math.min(Page.COLS, tag.getInt("col")));
        // A base page that cannot be parsed loads as an empty page and does not fail the load.
        base = tag.contains("base")
                ? PageData.CODEC.parse(NbtOps.INSTANCE, tag.get("base")).result().orElse(PageData.EMPTY)
                : PageData.EMPTY;
    }

    public List<PlacedImage> images() {
        return base.images();
    }

    public List<Integer> styles() {
        return base.styles();
    }

    public List<String> marks() {
        return base.marks();
    }

    /** The page as it currently stands. */
    public PageData sheet() {
        return page();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        CompoundTag tag = new CompoundTag();
        // The client gets the full saved state, ribbon included.
        saveAdditional(tag, reg);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
