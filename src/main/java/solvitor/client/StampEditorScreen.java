/*
 * Runs a client-side editor in which the player draws a 128×128 black-and-white bitmap and sends
 * it to the server as a packed bit array. Mouse and key handlers write straight into the AWT
 * canvas image, pushing a copy onto a 40-deep undo stack before each change. A dirty flag makes
 * render re-upload the canvas to two GPU textures: the card face and the tinted print preview. A
 * loaded picture is shrunk on a background thread and handed back on the client thread. It is then
 * screened into a boolean ink mask and shown as its own texture until commitPicture ORs the mask
 * into the canvas.
 */
package solvitor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import solvitor.image.StoredImage;
import solvitor.init.ModItems;
import solvitor.network.InkNetwork;
import solvitor.page.Page;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The stamp bitmap editor: a 128×128 white card with a toolbox on its right: brush / eraser,
 * line / rectangle / ellipse, bucket fill, straight text, text along a ring, preset frames and a
 * picture loader.
 *
 * <p>A loaded picture does not rasterise straight onto the card. It floats over the card as a
 * screened raster (threshold, grain or dots) that can be dragged and resized with the wheel, until
 * it is inserted or cancelled.
 *
 * <p>The editor closes itself as soon as the main hand no longer holds the stamp. Cutting asks for
 * a second press within three seconds, then sends the bitmap to the server.
 */
public class StampEditorScreen extends Screen {

    /** The square working canvas, in stamp pixels. */
    private static final int N = 128;

    /**
     * Texture id under which uploadCanvas registers the card face; removed releases it together
     * with INK_PREVIEW.
     */
    private static final ResourceLocation CANVAS = ResourceLocation.fromNamespaceAndPath("glaidens_typography", "dynamic/stamp_editor");
    /** The cut-stamp preview: ink pixels, tinted when drawn. */
    private static final ResourceLocation INK_PREVIEW =
            ResourceLocation.fromNamespaceAndPath("glaidens_typography", "dynamic/stamp_editor_ink");

    /**
     * The declaration order fixes each tool's cell in the toolbox grid, four per row, so these
     * eight fill two rows; each name, lower-cased, also keys the button label and the how-to hint.
     */
    private enum Tool { BRUSH, ERASER, LINE, RECT, ELLIPSE, FILL, TEXT, RING }

    /** Font families offered by the text tools; {@code Font} resolves these to whatever the OS maps them to. */
    private static final String[] FONTS = {"SansSerif", "Serif", "Monospaced"};

    /**
     * Texture id for the screened picture; computePicture releases and re-registers it each time
     * the mask is rebuilt.
     */
    private static final ResourceLocation PIC = ResourceLocation.fromNamespaceAndPath("glaidens_typography", "dynamic/stamp_editor_pic");

    /** The picture in hand, floating over the card, or {@code null} while drawing. */
    @Nullable private BufferedImage pic;

    /**
     * Screening modes used by screen(); each name, lower-cased, keys a button label and its
     * tooltip.
     */
    private enum PicMode { THRESHOLD, GRAIN, DOTS }

    /**
     * Share of the card's side that the picture's longer edge may take; the wheel keeps it within
     * 0.1 to 2, and place resets it to 0.85.
     */
    private float picScale = 0.85F;
    /**
     * Levels offsets from the two sliders, each kept in -1..1 by dividing the slider value by 100.
     */
    private float picBright, picContrast;
    /**
     * The raster is placed by its centre, so commitPicture and render subtract half of picW and
     * picH to find its top-left corner.
     */
    private int picX = N / 2, picY = N / 2; // centre, in card pixels

    /** Size of the screened raster, in card pixels. */
    private int picW, picH;
    /**
     * Any change to mode, scale or levels sets picDirty, so the mask is rebuilt at the next render
     * or commit.
     */
    private PicMode picMode = PicMode.GRAIN;
    private boolean picAuto = true, picDirty = true;
    /** Dragging the raster moves it; drawing on bare card stamps. */
    private boolean picDragging;
    /**
     * Offset from the raster's centre to the grab point, so a drag keeps the picture from jumping
     * to the cursor.
     */
    private int picGrabX, picGrabY;
    /**
     * Row-major, indexed y * picW + x, and always the same size as the PIC texture built beside
     * it.
     */
    @Nullable private boolean[] picInk;   // picW*picH, true = stamped
    @Nullable private DynamicTexture picTex;
    /**
     * Widgets shown only while a picture floats; they share screen positions with toolWidgets, and
     * showSettingsFor switches the two sets on and off.
     */
    private final List<AbstractWidget> picWidgets = new ArrayList<>();
    private final List<AbstractWidget> toolWidgets = new ArrayList<>();

    /** The drawing, source of truth. Index 0 is top-left; the card is always opaque. */
    private BufferedImage canvas = blank();
    /**
     * Undo snapshots, newest at the head; checkpoint trims the tail so at most 40 are kept.
     */
    private final Deque<BufferedImage> undo = new ArrayDeque<>();

    /** GPU copy of the card, re-uploaded on {@code texDirty}. */
    @Nullable private DynamicTexture tex;
    /** The stored bitmap's face, for the preview panel. */
    @Nullable private DynamicTexture inkTex;
    /**
     * Starts true so the first render builds the textures; every canvas change sets it again.
     */
    private boolean texDirty = true;

    /**
     * Drawing settings read when the canvas is clicked: brush is the stroke width in card pixels
     * (1 to 10 from the slider), and fontIndex indexes FONTS.
     */
    private Tool tool = Tool.BRUSH;
    private int brush = 3;
    private boolean filled;
    private int fontIndex;
    private int textSize = 16;
    private boolean textBold = true;
    private boolean ringBottom; // ring text below, else above

    // geometry, set by init()
    private int canvasX, canvasY, canvasScale;
    /**
     * A dragX0 of -1 means no shape drag is in progress; otherwise it and dragY0 hold the press
     * point, and lastX/lastY hold the latest clamped cursor cell.
     */
    private int dragX0 = -1, dragY0, lastX, lastY;
    private boolean painting;
    /**
     * Fixed toolbox size in GUI pixels; init reserves this width beside the card when choosing the
     * scale.
     */
    private static final int PANEL_W = 214;
    private static final int PANEL_H = 196;
    private EditBox textBox;
    private EditBox urlBox;
    private FlatUi.FlatSlider widthSlider;
    private FlatUi.FlatSlider textSizeSlider;
    private Button outline, solid, fontButton, boldButton, ringTop, ringBot;
    private int panelX, panelY;   // the sidebar's top-left
    private int settingsY;        // where the settings block starts
    /**
     * Millisecond deadline from Util.getMillis; a cut press before it is taken as the confirming
     * second press.
     */
    private long confirmCutUntil;
    /**
     * Set while a file or URL load runs, so only one load runs at a time; place clears it on the
     * client thread.
     */
    private boolean loading;
    /**
     * Message shown under the toolbox, such as a failed load or a cut prompt; null hides it.
     */
    @Nullable private Component status;

    public StampEditorScreen() {
        super(Component.translatable("item.glaidens_typography.stamp.blank"));
    }

    /**
     * An all-white card: white counts as bare paper under the blue-channel test used for ink.
     */
    private static BufferedImage blank() {
        BufferedImage img = new BufferedImage(N, N, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, N, N);
        g.dispose();
        return img;
    }

    /**
     * Fixed N×N RGB snapshot of the canvas, so later drawing cannot reach the undo entry.
     */
    private static BufferedImage copy(BufferedImage src) {
        BufferedImage c = new BufferedImage(N, N, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = c.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return c;
    }

    /**
     * Called before each canvas change, so undoOnce returns to the state just before the last
     * stroke, shape, fill, text, frame, clear or inserted picture.
     */
    private void checkpoint() {
        undo.push(copy(canvas));
        while (undo.size() > 40) undo.removeLast();
    }

    /** A 2D pen for the card: antialiasing off, so strokes are crisp binary ink. */
    private Graphics2D pen(boolean ink) {
        // Each call opens a new Graphics2D on the current canvas; callers must dispose it, and a
        // canvas swapped in by undo or clear gets its own pen.
        Graphics2D g = canvas.createGraphics();
        // With antialiasing off, every pixel stays pure black or pure white, which floodFill's
        // exact colour match and the 128 ink threshold rely on.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setColor(ink ? Color.BLACK : Color.WHITE);
        // Round caps and joins make a single-point drawLine leave a dot brush pixels wide, which
        // the brush and eraser use on the first click.
        g.setStroke(new BasicStroke(brush, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        return g;
    }

    /**
     * Lays out the card and toolbox from the screen size and creates every widget; the settings
     * and picture controls overlap, and showSettingsFor picks which are visible each frame.
     */
    @Override
    protected void init() {
        final int row = 16;
        final int btnH = 15;

        int usableH = height - 4;
        // Picks an integer zoom from 1 to 3 that fits both height and width; for example, in an
        // 854×480 window, (476 - 80) / 128 = 3 and (854 - 214 - 40) / 128 = 4, so the scale is 3.
        canvasScale = Math.max(1, Math.min(3, Math.min((usableH - 80) / N, (width - PANEL_W - 40) / N)));
        int total = N * canvasScale + 18 + PANEL_W;
        // Centres card, gap and toolbox as one block: at scale 3 the block is 384 + 18 + 214 = 616
        // wide, so canvasX = (854 - 616) / 2 = 119.
        canvasX = (width - total) / 2;
        canvasY = Math.max(16, (usableH - N * canvasScale - 64) / 2);

        // The toolbox sits 18 pixels right of the card and is centred vertically, but never less
        // than 4 from the top.
        int px = canvasX + N * canvasScale + 18, y = Math.max(4, (usableH - PANEL_H) / 2);
        panelX = px;
        panelY = y;
        px += 6; int inner = PANEL_W - 12;
        y += 4 + 11;
        // tool grid, four across
        Tool[] tools = Tool.values();
        // Width of a four-across cell with 2-pixel gaps: (202 - 6) / 4 = 49.
        int tw = (inner - 3 * 2) / 4;
        for (int i = 0; i < tools.length; i++) {
            final Tool t = tools[i];
            // Each tool button selects its tool, and the supplier shows it as active while it is
            // the current tool.
            addRenderableWidget(new FlatUi.FlatButton(px + (i % 4) * (tw + 2), y + (i / 4) * row, tw, btnH,
                    Component.translatable("screen.glaidens_typography.stamp_editor.tool." + t.name().toLowerCase()),
                    b -> tool = t, () -> tool == t, false));
        }
        y += 2 * row;
        // Records where the two-line how-to text is drawn in render, then leaves room for it.
        hintY = y + 1; y += 20; // the “SETTINGS” rule sits between the hint and the controls below

        y += 11;
        // render draws the settings heading and the "no settings" note relative to this row, and
        // showSettingsFor pins the text row under it.
        settingsY = y;
        int half = (inner - 4) / 2;
        // The slider writes straight into brush, which pen reads on each stroke.
        widthSlider = addRenderableWidget(new FlatUi.FlatSlider(px, y, half, btnH,
                1, 10, brush,
                v -> Component.translatable("screen.glaidens_typography.stamp_editor.brush", v),
                v -> brush = v));
        outline = addRenderableWidget(new FlatUi.FlatButton(px + half + 4, y, (half - 2) / 2, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.outline"),
                b -> filled = false, () -> !filled, false));
        solid = addRenderableWidget(new FlatUi.FlatButton(px + half + 4 + (half - 2) / 2 + 2, y, (half - 2) / 2, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.solid"),
                b -> filled = true, () -> filled, false));

        // Shares its row with the brush slider and the outline/solid buttons; only one group is
        // visible for a given tool.
        textBox = addRenderableWidget(new EditBox(this.font, px + 1, y + 1, inner - 2, btnH - 2, Component.empty()));
        textBox.setMaxLength(60);
        textBox.setHint(Component.translatable("screen.glaidens_typography.stamp_editor.text_hint"));
        textSizeSlider = addRenderableWidget(new FlatUi.FlatSlider(px, y + row, half, btnH,
                6, 48, textSize,
                v -> Component.translatable("screen.glaidens_typography.stamp_editor.text_size", v),
                v -> textSize = v));
        // Cycles through FONTS and relabels itself; its active supplier is always false, so it
        // never looks pressed.
        fontButton = addRenderableWidget(new FlatUi.FlatButton(px + half + 4, y + row, half - 22, btnH,
                fontLabel(), b -> { fontIndex = (fontIndex + 1) % FONTS.length; b.setMessage(fontLabel()); }, () -> false, false));
        boldButton = addRenderableWidget(new FlatUi.FlatButton(px + inner - 18, y + row, 18, btnH,
                Component.literal("Ж").withStyle(ChatFormatting.BOLD),
                b -> textBold = !textBold, () -> textBold, false));
        ringTop = addRenderableWidget(new FlatUi.FlatButton(px, y + 2 * row, half, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.ring.top"),
                b -> ringBottom = false, () -> !ringBottom, false));
        ringBot = addRenderableWidget(new FlatUi.FlatButton(px + half + 4, y + 2 * row, half, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.ring.bottom"),
                b -> ringBottom = true, () -> ringBottom, false));
        // Rebuilt on every init, since the screen re-creates its widgets on resize and stale
        // references would otherwise keep being toggled.
        toolWidgets.clear();
        toolWidgets.addAll(List.of(widthSlider, outline, solid, textBox, textSizeSlider, fontButton, boldButton, ringTop, ringBot));

        picWidgets.clear();
        // The floating raster's setup: levels and screening mode.
        picWidgets.add(addRenderableWidget(new FlatUi.FlatSlider(px, y, half, btnH, -100, 100, 0,
                v -> Component.translatable("screen.glaidens_typography.etching.brightness", v),
                v -> { picBright = v / 100F; picDirty = true; })));
        picWidgets.add(addRenderableWidget(new FlatUi.FlatSlider(px + half + 4, y, half, btnH, -100, 100, 0,
                v -> Component.translatable("screen.glaidens_typography.etching.contrast", v),
                v -> { picContrast = v / 100F; picDirty = true; })));
        int q = (inner - 3 * 2) / 4;
        // Toggles the automatic levels passed to Halftone.adjust and marks the mask for a rebuild.
        picWidgets.add(addRenderableWidget(new FlatUi.FlatButton(px, y + row, q, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.pic.auto"),
                b -> { picAuto = !picAuto; picDirty = true; }, () -> picAuto, false)
                .tip(Component.translatable("screen.glaidens_typography.etching.auto_tip"))));
        // The three mode buttons take the cells right of Auto, at (i + 1) * (q + 2).
        PicMode[] modes = PicMode.values();
        for (int i = 0; i < modes.length; i++) {
            final PicMode m = modes[i];
            picWidgets.add(addRenderableWidget(new FlatUi.FlatButton(px + (i + 1) * (q + 2), y + row, q, btnH,
                    Component.translatable("screen.glaidens_typography.stamp_editor.pic." + m.name().toLowerCase()),
                    b -> { picMode = m; picDirty = true; }, () -> picMode == m, false)
                    .tip(Component.translatable("screen.glaidens_typography.stamp_editor.pic." + m.name().toLowerCase() + "_tip"))));
        }
        // Insert presses the raster into the card; Cancel drops it without touching the canvas.
        picWidgets.add(addRenderableWidget(new FlatUi.FlatButton(px, y + 2 * row, half, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.pic.insert"),
                b -> commitPicture(), () -> true, false)));
        picWidgets.add(addRenderableWidget(FlatUi.FlatButton.of(px + half + 4, y + 2 * row, half, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.pic.cancel"), this::dropPicture)));
        y += 3 * row + 2;

        // preset frames
        y += 11;
        // Each name is matched by frame's switch, so a new entry needs a case there too.
        String[] frames = {"circle", "double", "rect", "oval"};
        for (int i = 0; i < frames.length; i++) {
            final String f = frames[i];
            addRenderableWidget(FlatUi.FlatButton.of(px + i * (tw + 2), y, tw, btnH,
                    Component.translatable("screen.glaidens_typography.stamp_editor.frame." + f), () -> frame(f))
                    .tip(Component.translatable("screen.glaidens_typography.stamp_editor.frame_tip")));
        }
        y += row;

        // pictures: file or URL, either one opens the floating raster above
        addRenderableWidget(FlatUi.FlatButton.of(px, y, 44, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.picture_file_short"), this::pickFile)
                .tip(Component.translatable("screen.glaidens_typography.stamp_editor.picture_tip")));
        // The URL box fills the gap between the File button (44 wide) and the URL button (43
        // wide).
        urlBox = addRenderableWidget(new EditBox(this.font, px + 47, y + 1, inner - 47 - 46, btnH - 2, Component.empty()));
        urlBox.setMaxLength(2000);
        urlBox.setHint(Component.literal("https://…"));
        addRenderableWidget(FlatUi.FlatButton.of(px + inner - 43, y, 43, btnH,
                Component.translatable("screen.glaidens_typography.stamp_editor.picture_url"), () -> loadUrl(urlBox.getValue())));
        y += row + 6;

        int third = (inner - 4) / 3;
        // Undo, Clear and Cut share one row; Clear takes a snapshot first, so it can itself be
        // undone.
        addRenderableWidget(FlatUi.FlatButton.of(px, y, third, btnH + 2,
                Component.translatable("screen.glaidens_typography.stamp_editor.undo"), this::undoOnce));
        addRenderableWidget(FlatUi.FlatButton.of(px + third + 2, y, third, btnH + 2,
                Component.translatable("screen.glaidens_typography.stamp_editor.clear"), () -> {
                    checkpoint();
                    canvas = blank();
                    texDirty = true;
                }));
        // The cut button never shows as active; cut itself handles the two-press confirmation.
        addRenderableWidget(new FlatUi.FlatButton(px + 2 * (third + 2), y, inner - 2 * (third + 2), btnH + 2,
                Component.translatable("screen.glaidens_typography.stamp_editor.cut"), b -> cut(), () -> false, true)
                .tip(Component.translatable("screen.glaidens_typography.stamp_editor.cut_tip")));
    }

    /**
     * Set in init to the y where render draws the how-to lines.
     */
    private int hintY;

    /** Show only the controls the active tool uses. */
    private void showSettingsFor(Tool t) {
        // While a picture floats, only its controls are shown and every tool setting is hidden.
        boolean placing = pic != null;
        for (AbstractWidget w : picWidgets) w.visible = placing;
        if (placing) {
            for (AbstractWidget w : toolWidgets) w.visible = false;
            return;
        }
        // Width applies to the stroke tools, outline/solid only to rectangle and ellipse, and font
        // controls to both text tools; FILL shows nothing, and render writes a note in its place.
        boolean stroke = t == Tool.BRUSH || t == Tool.ERASER || t == Tool.LINE || t == Tool.RECT || t == Tool.ELLIPSE;
        boolean shape = t == Tool.RECT || t == Tool.ELLIPSE;
        boolean text = t == Tool.TEXT || t == Tool.RING;
        widthSlider.visible = stroke;
        outline.visible = solid.visible = shape;
        textBox.visible = fontButton.visible = boldButton.visible = textSizeSlider.visible = text;
        ringTop.visible = ringBot.visible = t == Tool.RING;
        // keep the text row just under the text box
        if (text) {
            // Keeps the size slider, font and bold buttons on the second settings row, just under
            // the text box.
            textSizeSlider.setY(settingsY + 16);
            fontButton.setY(settingsY + 16);
            boldButton.setY(settingsY + 16);
        }
    }

    private Component fontLabel() {
        return Component.translatable("screen.glaidens_typography.stamp_editor.font." + fontIndex);
    }

    // ------------------------------------------------------------------ canvas interaction --

    private int cx(double mx) { return (int) Math.floor((mx - canvasX) / canvasScale); }
    private int cy(double my) { return (int) Math.floor((my - canvasY) / canvasScale); }

    private boolean inCanvas(double mx, double my) {
        int x = cx(mx), y = cy(my);
        return x >= 0 && y >= 0 && x < N && y < N;
    }

    /**
     * Widgets get the click first; only an unclaimed left click inside the card reaches the
     * drawing tools.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (super.mouseClicked(mx, my, button)) {
            // Clears focus unless an edit box took it, so key presses such as Ctrl+Z are not held
            // by a clicked button.
            if (!(getFocused() instanceof EditBox)) setFocused(null);
            return true;
        }
        if (!inCanvas(mx, my) || button != 0) return false;
        setFocused(null);
        int x = cx(mx), y = cy(my);
        // While a picture floats, clicks only grab it, wherever on the card they land, and no tool
        // draws.
        if (pic != null) { // the raster is in hand: grab it
            picDragging = true;
            picGrabX = x - picX;
            picGrabY = y - picY;
            return true;
        }
        // A snapshot is taken before the switch, so each click on the card adds one undo entry
        // whatever the tool does.
        checkpoint();
        switch (tool) {
            case BRUSH, ERASER -> {
                painting = true;
                lastX = x; lastY = y;
                Graphics2D g = pen(tool == Tool.BRUSH);
                g.drawLine(x, y, x, y);
                g.dispose();
            }
            // Shape tools only record the press point here; the shape is drawn on release.
            case LINE, RECT, ELLIPSE -> { dragX0 = x; dragY0 = y; lastX = x; lastY = y; }
            case FILL -> floodFill(x, y);
            case TEXT -> drawText(x, y);
            case RING -> drawRing(x, y);
        }
        // Set after every case so the card is re-uploaded at the next render.
        texDirty = true;
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Clamps the cursor cell to the card, so a stroke or shape dragged off the edge ends at
        // the border.
        int x = Math.max(0, Math.min(N - 1, cx(mx))), y = Math.max(0, Math.min(N - 1, cy(my)));
        if (picDragging) { // slide the raster under the cursor
            // Uses the unclamped cells, so the raster can slide partly off the card; the off-card
            // part is clipped when drawn and skipped on insert.
            picX = cx(mx) - picGrabX;
            picY = cy(my) - picGrabY;
            return true;
        }
        if (painting) {
            Graphics2D g = pen(tool == Tool.BRUSH);
            g.drawLine(lastX, lastY, x, y);
            g.dispose();
            lastX = x; lastY = y;
            texDirty = true;
            return true;
        }
        // Shape drags only track the corner; render draws the rubber band from dragX0/dragY0 to
        // lastX/lastY.
        if (dragX0 >= 0) { lastX = x; lastY = y; return true; }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Draws the shape in ink with the current brush width, then resets dragX0 so render stops
        // drawing the rubber band.
        if (dragX0 >= 0) {
            Graphics2D g = pen(true);
            shape(g, tool, dragX0, dragY0, lastX, lastY, filled);
            g.dispose();
            dragX0 = -1;
            texDirty = true;
        }
        // Release always ends painting and picture dragging, even if the button comes up outside
        // the card.
        painting = false;
        picDragging = false;
        return super.mouseReleased(mx, my, button);
    }

    /** Wheel resizes the raster in hand. */
    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Without a picture the wheel goes to the widgets; with one, each notch multiplies the
        // scale by 1.1 or divides it by 1.1, so 0.85 becomes 0.935 on one notch up.
        if (pic == null) return super.mouseScrolled(mx, my, scrollX, scrollY);
        picScale = Math.max(0.1F, Math.min(2F, picScale * (float) Math.pow(1.1, scrollY)));
        picDirty = true;
        return true;
    }

    /**
     * Normalises the two corners to a top-left point and size; a line keeps the original end
     * points, so its direction survives.
     */
    private static void shape(Graphics2D g, Tool t, int x0, int y0, int x1, int y1, boolean fill) {
        int x = Math.min(x0, x1), y = Math.min(y0, y1);
        int w = Math.abs(x1 - x0), h = Math.abs(y1 - y0);
        switch (t) {
            case LINE -> g.drawLine(x0, y0, x1, y1);
            case RECT -> {
                // fillRect covers w pixels while drawRect spans w + 1, so the fill adds one to
                // each side to cover the same area as the outline.
                if (fill) g.fillRect(x, y, w + 1, h + 1);
                else g.drawRect(x, y, w, h);
            }
            case ELLIPSE -> {
                if (fill) g.fillOval(x, y, w + 1, h + 1);
                else g.drawOval(x, y, w, h);
            }
            default -> { }
        }
    }

    /** Four-way flood fill of the clicked pixel's colour, inverting black and white. */
    private void floodFill(int x, int y) {
        // The clicked colour is the match key; pure black is filled white and any other colour
        // black, so the fill inverts a black-on-white region.
        int target = canvas.getRGB(x, y);
        int fill = ((target & 0xFFFFFF) == 0) ? 0xFFFFFFFF : 0xFF000000;
        // Depth-first with an explicit stack instead of recursion, so a large region cannot
        // overflow the call stack.
        java.util.Deque<int[]> q = new java.util.ArrayDeque<>();
        q.push(new int[]{x, y});
        while (!q.isEmpty()) {
            int[] p = q.pop();
            // Bounds and colour are checked when a point is popped; pixels already filled no
            // longer match the target, so each one is filled once.
            if (p[0] < 0 || p[1] < 0 || p[0] >= N || p[1] >= N || canvas.getRGB(p[0], p[1]) != target) continue;
            canvas.setRGB(p[0], p[1], fill);
            q.push(new int[]{p[0] + 1, p[1]});
            q.push(new int[]{p[0] - 1, p[1]});
            q.push(new int[]{p[0], p[1] + 1});
            q.push(new int[]{p[0], p[1] - 1});
        }
    }

    /**
     * Built from the current family, bold toggle and size slider each time text is drawn, so
     * changes apply to the next click.
     */
    private Font awtFont() {
        return new Font(FONTS[fontIndex], textBold ? Font.BOLD : Font.PLAIN, textSize);
    }

    private void drawText(int x, int y) {
        String text = textBox.getValue();
        // A blank text box draws nothing, though mouseClicked has already pushed an undo snapshot.
        if (text.isBlank()) return;
        Graphics2D g = pen(true);
        g.setFont(awtFont());
        FontMetrics fm = g.getFontMetrics();
        // click point is the text's vertical middle
        g.drawString(text, x - fm.stringWidth(text) / 2, y + (fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
    }

    /** Lay the text along a circle around the card's centre, through the click point. */
    private void drawRing(int x, int y) {
        String text = textBox.getValue();
        if (text.isBlank()) return;
        // The ring's radius is the click's distance from the card centre (64, 64); for example, a
        // click at (64, 14) gives r = 50.
        double c = N / 2.0, r = Math.hypot(x - c, y - c);
        if (r < 6) return; // too close to the centre for a ring
        Graphics2D g = pen(true);
        g.setFont(awtFont());
        FontMetrics fm = g.getFontMetrics();
        // Converts the text's pixel width to an arc angle in radians (arc length divided by
        // radius), so the run is centred on straight up or straight down.
        double total = fm.stringWidth(text) / r;
        // In screen coordinates -π/2 points up and π/2 down; top text starts left of the top and
        // grows clockwise, bottom text starts right of the bottom and grows counter-clockwise, so
        // both read left to right.
        double angle = ringBottom ? Math.PI / 2 + total / 2 : -Math.PI / 2 - total / 2;
        AffineTransform base = g.getTransform();
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            double w = fm.stringWidth(ch) / r;
            // the glyph's middle sits at the arc position, so step half a glyph, draw, step half more
            double mid = ringBottom ? angle - w / 2 : angle + w / 2;
            // Each glyph starts from the untouched transform, so rotations do not add up from one
            // character to the next.
            g.setTransform(base);
            g.translate(c, c);
            if (ringBottom) {
                // Rotating by mid - π/2 leaves a glyph at the bottom upright, with its baseline on
                // the circle at y = r.
                g.rotate(mid - Math.PI / 2);
                g.drawString(ch, -fm.stringWidth(ch) / 2, (int) Math.round(r));
            } else {
                // top text runs left to right with the glyphs set inside the circle
                g.rotate(mid + Math.PI / 2);
                // Rotating by mid + π/2 keeps a top glyph upright; adding the ascent to -r hangs
                // it inside the circle from the ring line.
                g.drawString(ch, -fm.stringWidth(ch) / 2, (int) Math.round(-r + fm.getAscent()));
            }
            angle = ringBottom ? angle - w : angle + w;
        }
        g.dispose();
    }

    /** Draw one of the preset border frames. */
    private void frame(String f) {
        // Frames are drawn in ink with a plain stroke at least 2 pixels wide, following the brush
        // width.
        checkpoint();
        Graphics2D g = pen(true);
        int m = 2; // margin from the card's edge
        int b = Math.max(2, brush);
        g.setStroke(new BasicStroke(b));
        switch (f) {
            // Subtracting one from the size keeps the stroke centre inside the 128-pixel card; the
            // circle is 123 across.
            case "circle" -> g.drawOval(m, m, N - 1 - 2 * m, N - 1 - 2 * m);
            case "double" -> {
                g.drawOval(m, m, N - 1 - 2 * m, N - 1 - 2 * m);
                // The inner ring of the double frame is inset 22 more pixels and drawn one pixel
                // thinner, but never below 1.
                int in = m + 22;
                g.setStroke(new BasicStroke(Math.max(1, b - 1)));
                g.drawOval(in, in, N - 1 - 2 * in, N - 1 - 2 * in);
            }
            // Landscape shapes: the rectangle is inset 12 horizontally and 28 vertically, and the
            // oval is flattened by 20 at top and bottom.
            case "rect" -> g.drawRect(m + 10, m + 26, N - 1 - 2 * (m + 10), N - 1 - 2 * (m + 26));
            case "oval" -> g.drawOval(m, m + 18, N - 1 - 2 * m, N - 1 - 2 * (m + 18));
            default -> { }
        }
        g.dispose();
        texDirty = true;
    }

    /**
     * Each call restores the newest snapshot; an empty stack leaves the canvas as it is.
     */
    private void undoOnce() {
        if (!undo.isEmpty()) {
            canvas = undo.pop();
            texDirty = true;
        }
    }

    // --------------------------------------------------------------------- raster in hand --

    /** Open a file dialog off the render thread, since the dialog blocks. */
    private void pickFile() {
        // The loading guard stops a second dialog or download while one is running.
        if (loading) return;
        loading = true;
        String title = Component.translatable("screen.glaidens_typography.stamp_editor.picture_file").getString();
        CompletableFuture.supplyAsync(() -> {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // The five filter patterns are written into a pointer buffer on the LWJGL stack,
                // and flip makes them readable; the buffer is freed when the try block exits.
                PointerBuffer filters = stack.mallocPointer(5);
                for (String p : new String[]{"*.png", "*.jpg", "*.jpeg", "*.gif", "*.bmp"}) filters.put(stack.UTF8(p));
                filters.flip();
                return TinyFileDialogs.tinyfd_openFileDialog(title, null, filters, "Images", false);
            }
        }, Util.backgroundExecutor()).thenAcceptAsync(path -> {
            try {
                place(path == null ? null : ImageIO.read(Path.of(path).toFile()), path != null);
            } catch (Exception e) {
                place(null, true);
            }
        }, Util.backgroundExecutor());
    }

    /** Fetch a picture over http(s): 20 MiB cap, redirects followed, timeouts. */
    private void loadUrl(String text) {
        // Ignores clicks while a load is running or when the box is blank.
        if (loading || text.isBlank()) return;
        loading = true;
        CompletableFuture.runAsync(() -> {
            try {
                URI uri = URI.create(text.strip());
                // Only http and https are accepted; any other scheme fails like a broken download.
                if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) throw new IllegalArgumentException();
                HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL)
                        .connectTimeout(Duration.ofSeconds(10)).build();
                HttpResponse<InputStream> resp = http.send(
                        HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(20))
                                .header("User-Agent", "Mozilla/5.0 (SolviTor)").GET().build(),
                        HttpResponse.BodyHandlers.ofInputStream());
                byte[] data;
                // readNBytes stops after 20 MiB, so a larger body is cut off there and usually
                // fails to decode.
                try (InputStream in = resp.body()) { data = in.readNBytes(20 * 1024 * 1024); }
                place(ImageIO.read(new ByteArrayInputStream(data)), true);
            } catch (Exception e) {
                // Any failure, from a bad URI to a network error or an undecodable body, ends as a
                // load-failed message.
                place(null, true);
            }
        }, Util.backgroundExecutor());
    }

    /**
     * Shrinks the image on the caller's background thread, then hands the result to the client
     * thread, where all screen state is changed.
     */
    private void place(@Nullable BufferedImage img, boolean tried) {
        final BufferedImage shrunk = img == null ? null : Halftone.shrinkForWork(img);
        minecraft.execute(() -> {
            loading = false;
            if (shrunk == null) {
                // A cancelled dialog arrives with tried = false and leaves no message; a failed
                // load shows one.
                if (tried) status = Component.translatable("screen.glaidens_typography.etching.load_failed");
                return;
            }
            // A new picture is centred at the default scale and marked dirty, so the next render
            // screens it.
            pic = shrunk;
            picX = picY = N / 2;
            picScale = 0.85F;
            picDirty = true;
            status = null;
        });
    }

    /** Fit the raster into a square the canvas can hold, then screen it through the chosen mode. */
    private void computePicture() {
        // The fitting square is N * picScale pixels, at least 4; for a 218×100 picture at 0.85,
        // the box is 109, the scale 0.5, and the raster 109×50.
        int box = Math.max(4, Math.round(N * picScale));
        float s = Math.min((float) box / pic.getWidth(), (float) box / pic.getHeight());
        picW = Math.max(2, Math.round(pic.getWidth() * s));
        picH = Math.max(2, Math.round(pic.getHeight() * s));
        // Greys are sampled at the raster size, then levels are applied, giving one value per
        // pixel that screen() reads as 0 dark to 1 light.
        float[] v = Halftone.adjust(Halftone.fitGrey(pic, picW, picH), picW, picH, picAuto, picBright, picContrast);
        picInk = screen(v, picW, picH, picMode);
        NativeImage img = new NativeImage(picW, picH, true);
        for (int y = 0; y < picH; y++)
            for (int x = 0; x < picW; x++)
                img.setPixelRGBA(x, y, picInk[y * picW + x] ? 0xE0101010 : 0x00FFFFFF); // stamped = translucent dark
        // Releases the old texture under PIC before registering the new one under the same id.
        if (picTex != null) minecraft.getTextureManager().release(PIC);
        picTex = new DynamicTexture(img);
        minecraft.getTextureManager().register(PIC, picTex);
        picDirty = false;
    }

    /** Screen a levels array to 1-bit, true = stamped. */
    private static boolean[] screen(float[] v, int w, int h, PicMode mode) {
        // Every mode marks a pixel as ink when its level is darker than a threshold: a flat 0.5,
        // the error-diffused value, or the dot spot.
        boolean[] ink = new boolean[w * h];
        switch (mode) {
            case THRESHOLD -> {
                for (int i = 0; i < ink.length; i++) ink[i] = v[i] < 0.5F;
            }
            case GRAIN -> {
                // Floyd-Steinberg error diffusion, in place on a level copy
                float[] e = v.clone();
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    boolean on = e[i] < 0.5F;
                    ink[i] = on;
                    // err is the level minus the chosen output (0 for ink, 1 for paper); it is
                    // spread right and to the row below with weights 7, 3, 5 and 1 sixteenths,
                    // skipping neighbours off the raster.
                    float err = e[i] - (on ? 0F : 1F);
                    if (x + 1 < w) e[i + 1] += err * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) e[i + w - 1] += err * 3 / 16;
                        e[i + w] += err * 5 / 16;
                        if (x + 1 < w) e[i + w + 1] += err / 16;
                    }
                }
            }
            case DOTS -> {
                // a screen of cosine dots at 45°, one fixed pitch
                float cell = 3.5F;
                float cos45 = (float) (1 / Math.sqrt(2));
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                    // Rotates the pixel 45° and divides by the 3.5-pixel pitch; fu and ft are the
                    // offsets from the nearest cell centre, in -0.5..0.5.
                    float u = (x + y) * cos45 / cell, t = (x - y) * cos45 / cell;
                    float fu = u - (float) Math.floor(u) - 0.5F, ft = t - (float) Math.floor(t) - 0.5F;
                    // The two cosines give a spot value from 0 to 1 that is highest at a cell
                    // centre, so darker levels ink larger dots.
                    float spot = (float) (Math.cos(2 * Math.PI * fu) + Math.cos(2 * Math.PI * ft)) / 4 + 0.5F;
                    ink[y * w + x] = v[y * w + x] < spot;
                }
            }
        }
        return ink;
    }

    /** Press the raster into the card where it now stands, and let it go. */
    private void commitPicture() {
        if (pic == null) return;
        // Rebuilds the mask if levels, mode or scale changed since it was last screened.
        if (picDirty || picInk == null) computePicture();
        checkpoint();
        int x0 = picX - picW / 2, y0 = picY - picH / 2;
        for (int y = 0; y < picH; y++)
            for (int x = 0; x < picW; x++) {
                int cxp = x0 + x, cyp = y0 + y;
                // Only ink pixels are written, and only where they land on the card, so paper in
                // the raster never erases existing drawing.
                if (picInk[y * picW + x] && cxp >= 0 && cyp >= 0 && cxp < N && cyp < N)
                    canvas.setRGB(cxp, cyp, 0xFF000000);
            }
        // Dropping the picture releases its texture, and the next render shows the tool settings
        // again.
        dropPicture();
        texDirty = true;
    }

    private void dropPicture() {
        pic = null;
        picInk = null;
        if (picTex != null) minecraft.getTextureManager().release(PIC);
        picTex = null;
    }

    // ----------------------------------------------------------------------------- cutting --

    private void cut() {
        // commitPicture returns at once when no picture floats.
        commitPicture(); // a stray floating picture is pressed in, not silently discarded
        boolean any = false;
        for (int y = 0; y < N && !any; y++)
            for (int x = 0; x < N; x++)
                if ((canvas.getRGB(x, y) & 0xFF) < 128) { any = true; break; }
        if (!any) {
            status = Component.translatable("screen.glaidens_typography.stamp_editor.empty");
            return;
        }
        long now = Util.getMillis();
        // confirmCutUntil starts at 0, so the first press arms the cut; a second press within 3
        // seconds goes on to send.
        if (now > confirmCutUntil) { // the first press only arms the cut
            confirmCutUntil = now + 3000;
            status = Component.translatable("screen.glaidens_typography.stamp_editor.cut_confirm");
            return;
        }
        // Packs row-major pixels eight to a byte, most significant bit first; for example, pixel
        // (10, 1) has index 138, so it sets bit 0x20 of byte 17.
        byte[] bits = new byte[StoredImage.bitmapBytes(N, N)];
        for (int y = 0; y < N; y++)
            for (int x = 0; x < N; x++)
                if ((canvas.getRGB(x, y) & 0xFF) < 128) {
                    int i = y * N + x;
                    bits[i >> 3] |= (byte) (0x80 >> (i & 7));
                }
        // The bitmap is sent once, and then the screen closes.
        PacketDistributor.sendToServer(new InkNetwork.C2SEngraveStamp(bits));
        onClose();
    }

    // ------------------------------------------------------------------- lifecycle / render --

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Ctrl+Z undoes only when no edit box has focus, so the shortcut reaches undo only when no
        // text field is being edited.
        if (key == GLFW.GLFW_KEY_Z && hasControlDown() && !(getFocused() instanceof EditBox)) {
            undoOnce();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void tick() {
        // tied to the stamp in the main hand
        if (minecraft.player == null || !minecraft.player.getMainHandItem().is(ModItems.STAMP.get())) onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Both textures are created together in uploadCanvas, so tex being set means both ids are
        // registered.
        if (tex != null) {
            minecraft.getTextureManager().release(CANVAS);
            minecraft.getTextureManager().release(INK_PREVIEW);
        }
        dropPicture(); // the raster is transient, like the screen that held it
        tex = null;
        super.removed();
    }

    /**
     * Creates both textures on first use, then rewrites every pixel from the canvas with the
     * blue-below-128 ink test and uploads both.
     */
    private void uploadCanvas() {
        if (tex == null) {
            tex = new DynamicTexture(new NativeImage(N, N, true));
            minecraft.getTextureManager().register(CANVAS, tex);
            inkTex = new DynamicTexture(new NativeImage(N, N, true));
            minecraft.getTextureManager().register(INK_PREVIEW, inkTex);
        }
        NativeImage px = tex.getPixels();
        NativeImage ink = inkTex.getPixels();
        for (int y = 0; y < N; y++)
            for (int x = 0; x < N; x++) {
                boolean on = (canvas.getRGB(x, y) & 0xFF) < 128;
                px.setPixelRGBA(x, y, on ? 0xFF1A1A1A : 0xFFF4EEDC); // the face: dark stamp on cream card
                // The print texture holds white ink over transparency, so render can tint it with
                // setColor.
                ink.setPixelRGBA(x, y, on ? 0xE8FFFFFF : 0x00FFFFFF); // the print: tinted when drawn
            }
        tex.upload();
        inkTex.upload();
        texDirty = false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Visibility is recomputed each frame, so tool switches and picture placement need no
        // other update.
        showSettingsFor(tool);
        g.fill(0, 0, width, height, FlatUi.BACKDROP);
        if (texDirty) uploadCanvas();

        // the card
        FlatUi.section(g, font, Component.translatable("screen.glaidens_typography.stamp_editor.canvas_title"),
                canvasX - 3, canvasY - 13, N * canvasScale + 6);
        g.fill(canvasX - 3, canvasY - 3, canvasX + N * canvasScale + 3, canvasY + N * canvasScale + 3, 0xFF5A4630);
        g.fill(canvasX - 2, canvasY - 2, canvasX + N * canvasScale + 2, canvasY + N * canvasScale + 2, 0xFF3A2C1E);
        RenderSystem.enableBlend();
        // Stretches the 128×128 texture to the scaled card size.
        g.blit(CANVAS, canvasX, canvasY, N * canvasScale, N * canvasScale, 0F, 0F, N, N, N, N);

        // faint centre lines
        int mid = N * canvasScale / 2;
        g.fill(canvasX + mid, canvasY, canvasX + mid + 1, canvasY + N * canvasScale, 0x18000000);
        g.fill(canvasX, canvasY + mid, canvasX + N * canvasScale, canvasY + mid + 1, 0x18000000);

        // rubber-band preview for the shape tools
        if (dragX0 >= 0) {
            // Converts the dragged card cells to screen pixels; the outline covers both corner
            // cells, hence the +1.
            int x0 = canvasX + Math.min(dragX0, lastX) * canvasScale, y0 = canvasY + Math.min(dragY0, lastY) * canvasScale;
            int w = (Math.abs(lastX - dragX0) + 1) * canvasScale, h = (Math.abs(lastY - dragY0) + 1) * canvasScale;
            g.renderOutline(x0, y0, w, h, 0xFFB03020);
        }

        // the raster in hand: clipped to the card, with the outline it has until it is pressed in
        if (pic != null) {
            // Rebuilds the mask and texture before drawing when settings changed or no texture
            // exists yet.
            if (picDirty || picTex == null) computePicture();
            int sx = canvasX + (picX - picW / 2) * canvasScale, sy = canvasY + (picY - picH / 2) * canvasScale;
            // The scissor clips the raster and its outline to the card, so a picture dragged past
            // the edge is cut off at the border.
            g.enableScissor(canvasX, canvasY, canvasX + N * canvasScale, canvasY + N * canvasScale);
            g.blit(PIC, sx, sy, picW * canvasScale, picH * canvasScale, 0F, 0F, picW, picH, picW, picH);
            g.renderOutline(sx, sy, picW * canvasScale, picH * canvasScale, 0xC0306090);
            g.disableScissor();
        }

        // a live ring preview: just the circle the text will take
        if (pic == null && tool == Tool.RING && inCanvas(mouseX, mouseY)) {
            // The circle goes through the hovered cell, matching the radius drawRing will use on
            // click.
            int r = (int) Math.round(Math.hypot(cx(mouseX) - N / 2.0, cy(mouseY) - N / 2.0)) * canvasScale;
            g.renderOutline(canvasX + mid - r, canvasY + mid - r, r * 2, r * 2, 0x90B03020);
        }

        // live preview of the stamp's print
        int pvY = canvasY + N * canvasScale + 8;
        // The print preview is at most 56 pixels and is drawn only when at least 32 fit below the
        // card.
        int pv = Math.min(56, height - pvY - 6);
        if (pv >= 32) {
            g.fill(canvasX - 1, pvY - 1, canvasX + pv + 1, pvY + pv + 1, 0xFF5A4630);
            g.fill(canvasX, pvY, canvasX + pv, pvY + pv, Page.PAPER_COLOR);
            // Tints the white ink texture for the preview, then resets the colour so later drawing
            // is untinted.
            g.setColor(0.7F, 0.15F, 0.12F, 1F);
            g.blit(INK_PREVIEW, canvasX, pvY, pv, pv, 0F, 0F, N, N, N, N);
            g.setColor(1F, 1F, 1F, 1F);
            int tx = canvasX + pv + 6;
            g.drawString(font, Component.translatable("screen.glaidens_typography.stamp_editor.preview_title"),
                    tx, pvY + 2, FlatUi.BRASS, false);
            int ly = pvY + 14;
            for (FormattedCharSequence line : font.split(Component.translatable("screen.glaidens_typography.stamp_editor.preview_text"),
                    N * canvasScale - pv - 6)) {
                g.drawString(font, line, tx, ly, FlatUi.MUTED, false);
                ly += 9;
            }
        }

        // the toolbox
        FlatUi.panel(g, panelX, panelY, PANEL_W, PANEL_H);
        int px = panelX + 6, inner = PANEL_W - 12;
        FlatUi.section(g, font, Component.translatable("screen.glaidens_typography.stamp_editor.section.tool"), px, panelY + 5, inner);
        int ly = hintY;
        // The how-to key follows the floating picture, or else the current tool.
        String howto = pic != null ? "picture" : tool.name().toLowerCase();
        for (FormattedCharSequence line : font.split(Component.translatable(
                "screen.glaidens_typography.stamp_editor.howto." + howto), inner)) {
            // Stops after two lines; the third line would start at hintY + 18.
            if (ly > hintY + 9) break; // at most two lines
            g.drawString(font, line, px, ly, FlatUi.MUTED, false);
            ly += 9;
        }
        FlatUi.section(g, font, Component.translatable(pic != null
                        ? "screen.glaidens_typography.stamp_editor.section.picture"
                        : "screen.glaidens_typography.stamp_editor.section.settings"),
                px, settingsY - 11, inner);
        if (pic == null && tool == Tool.FILL) {
            g.drawString(font, Component.translatable("screen.glaidens_typography.stamp_editor.no_settings"),
                    px, settingsY + 4, FlatUi.MUTED, false);
        }
        FlatUi.section(g, font, Component.translatable("screen.glaidens_typography.stamp_editor.section.base"),
                px, settingsY + 48 + 2, inner);

        // Widgets are drawn after the panel and headings, so they sit on top of them.
        super.render(g, mouseX, mouseY, partialTick);

        if (status != null) {
            g.pose().pushPose();
            // Lifts the status text in z, so it draws over the widgets.
            g.pose().translate(0, 0, 200);
            g.drawCenteredString(font, status, panelX + PANEL_W / 2, panelY + PANEL_H + 4, 0xFFE0B040);
            g.pose().popPose();
        }
    }

    /** Draws no default background. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
