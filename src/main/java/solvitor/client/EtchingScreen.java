/*
 * Runs the client-side etching table screen. A picture is loaded from a local file or an http(s)
 * URL on a background executor, shrunk there, and handed back to the main thread. On the main
 * thread, rebuild() fits it to the chosen output size, applies brightness, contrast and auto
 * levels, screens it into tone bytes and uploads a scaled preview texture. Every size and
 * treatment widget funnels into setWidth, setHeight or rebuild, which share the cached grey or rgb
 * samples and the latest tones array. Pressing etch only starts a timer; tick() later splits tones
 * into part packets, sends them, and closes the screen once the table reports a non-blank plate.
 */
package solvitor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import solvitor.SolviTor;
import solvitor.block.EtchingTableBlockEntity;
import solvitor.image.StoredImage;
import solvitor.item.ClicheData;
import solvitor.network.ImageNetwork;
import solvitor.page.Page;
import solvitor.page.Tile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * The etching table screen. Pick a picture (file dialog or web URL), choose
 * its size in cells or poster sheets, and tune the half-tone. Nothing is
 * etched until the etch button is pressed.
 *
 * <p>Etching plays a {@value #ETCH_MS}ms animation, then sends the part
 * packets. The screen closes once the plate is no longer blank, or when the
 * table is gone, empty or out of reach.
 */
public class EtchingScreen extends Screen {

    /**
     * Length of the etching animation; tick() sends the parts only after this many milliseconds,
     * and render() uses it to fill the progress bar.
     */
    private static final long ETCH_MS = 2200;
    /**
     * Size cap shared by file and URL loading: 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    private static final long MAX_DOWNLOAD = 20L * 1024 * 1024;
    /**
     * One texture id for the preview; rebuild() releases the previous texture under this id before
     * registering the new one, and removed() releases it on close.
     */
    private static final ResourceLocation PREVIEW =
            ResourceLocation.fromNamespaceAndPath("glaidens_typography", "dynamic/etching_preview");

    /**
     * Position of the table this screen edits; used to look up its block entity, to measure the
     * player's distance and as the target of the part packets.
     */
    private final BlockPos pos;

    /** The loaded picture, shrunk for working on. */
    @Nullable private BufferedImage work;
    /** Block size in cells. */
    private int cellsW = 10;
    /**
     * Default block of 10 × 8 cells; setWidth and setHeight clamp each side to 1..Page.COLS or
     * 1..Page.ROWS.
     */
    private int cellsH = 8;
    /** Whether the picture keeps its shape when the block changes size. */
    private boolean keepRatio = true;

    /**
     * Brightness and contrast lie in -1..1, the sliders' -100..100 divided by 100.
     */
    private float brightness;
    private float contrast;
    /**
     * Only consulted by format() in black and white, since colour always sends the CMYK format.
     */
    private Halftone.Screen screenMode = Halftone.Screen.DOTS;
    /** Automatic levels for the picture. */
    private boolean auto = true;
    /** Etch the picture in colour inks. */
    private boolean colour;
    /** Off: one block face. On: a grid of sheets. */
    private boolean poster;
    /** Poster grid while {@link #poster} is on. */
    private int sheetsW = 2;
    /**
     * Default poster grid of 2 × 2 sheets, each side clamped to 1..Tile.MAX_SHEETS_SIDE.
     */
    private int sheetsH = 2;
    /**
     * Cached by rebuild() and refitted only when the size changes, so moving a slider re-adjusts
     * without resampling the picture.
     */
    @Nullable private float[] grey;       // luminance, fitted to the output size
    @Nullable private float[][] rgb;      // colour channels, fitted to the output size
    /**
     * Latest screened output and the etch payload; it stays null until a picture is loaded, which
     * keeps the etch button inactive.
     */
    @Nullable private byte[] tones;       // screened, row-major: luminance, or CMYK channels
    /**
     * Null until the first rebuild; non-null means PREVIEW is registered and must be released.
     */
    @Nullable private DynamicTexture previewTex;
    /**
     * Set while a file pick or download is in flight; pickFile and loadUrl return early while it
     * is set, and done() clears it.
     */
    private boolean loading;
    /**
     * Set once the part packets have gone out; it blocks further etching and lets tick() close the
     * screen when the plate changes.
     */
    private boolean sent;
    /**
     * Start of the etch animation in Util.getMillis() milliseconds, or -1 while no animation runs.
     */
    private long etchStart = -1;
    @Nullable private Component status;
    /**
     * Picks the error colour over the muted one when the status line is drawn.
     */
    private boolean statusError;

    private EditBox urlBox;
    private Button etchButton;

    // Geometry, filled in by init().
    private int panelX, panelY;
    /**
     * Preview box on the left, from 14 px in to 14 px short of the panel, and from 22 px down to
     * 28 px above the bottom edge.
     */
    private int boxX, boxY, boxW, boxH;

    /**
     * Only stores the position; widgets and geometry are built later in init().
     */
    public EtchingScreen(BlockPos pos) {
        super(Component.translatable("block.glaidens_typography.etching_table"));
        this.pos = pos;
    }

    private static final int PANEL_W = 184;
    private static final int PANEL_H = 226;
    /**
     * Vertical anchors recorded by init() so render() can place the file name, size labels,
     * coverage line and section headers beside their widgets.
     */
    private int nameY, sizeY, coverY, treatY;

    /** Side panel on the right, preview on the left. */
    @Override
    protected void init() {
        // init() runs again when the window is resized, so every position is recomputed while the
        // settings fields keep their values.
        int pw = PANEL_W;
        int ph = PANEL_H;
        // The panel sits 10 px from the right edge, centred vertically but never starting above y
        // = 4.
        panelX = width - pw - 10;
        panelY = Math.max(4, (height - ph) / 2);

        boxX = 14;
        boxY = 22;
        boxW = panelX - 28;
        boxH = height - 50;

        int x = panelX + 6;
        int w = pw - 12;
        int y = panelY + 4;
        // Rows are 16 px apart and widgets 15 px tall, leaving a 1 px gap; each section starts 11
        // px lower to leave room for the header drawn in render().
        int row = 16;
        int h = 15;

        // 1 picture
        y += 11;
        addRenderableWidget(FlatUi.FlatButton.of(x, y, w, h, Component.translatable(
                "screen.glaidens_typography.etching.file"), this::pickFile));
        y += row;
        // The URL box is narrowed by 58 px so the 54 px load button fits to its right, and inset
        // by 1 px to line up with the flat buttons.
        urlBox = addRenderableWidget(new EditBox(font, x + 1, y + 1, w - 58, h - 2, Component.empty()));
        urlBox.setMaxLength(2000);
        urlBox.setHint(Component.translatable("screen.glaidens_typography.etching.url_hint"));
        addRenderableWidget(FlatUi.FlatButton.of(x + w - 54, y, 54, h, Component.translatable(
                "screen.glaidens_typography.etching.url_short"), () -> loadUrl(urlBox.getValue())));
        y += row;
        // file name sits under the URL box
        nameY = y + 2;
        y += 12;

        // 2 what you draw and how big it is
        y += 11;
        int half = (w - 2) / 2;
        // Switching between block and poster restores keep-ratio and re-applies the current width,
        // so the height is recomputed from the picture's shape for the new mode.
        addRenderableWidget(new FlatUi.FlatButton(x, y, half, h,
                Component.translatable("screen.glaidens_typography.etching.kind.block"),
                b -> { poster = false; keepRatio = true; setWidth(cellsW); },
                () -> !poster, false).tip(
                Component.translatable("screen.glaidens_typography.etching.kind.block_tip")));
        addRenderableWidget(new FlatUi.FlatButton(x + half + 2, y, w - half - 2, h,
                Component.translatable("screen.glaidens_typography.etching.kind.poster"),
                b -> { poster = true; keepRatio = true; setWidth(sheetsW); },
                () -> poster, false).tip(
                Component.translatable("screen.glaidens_typography.etching.kind.poster_tip")));
        y += row;
        sizeY = y;
        // Width and height controls split the row in two; each half has a − and + pair at its
        // right end, and render() writes the W and H labels to their left.
        int q = (w - 6) / 2;
        // The buttons step the current value by one and setWidth clamps it, so pressing − at 1
        // leaves 1.
        addRenderableWidget(FlatUi.FlatButton.of(x + q - 30, y, 14, h, Component.literal("−"),
                () -> setWidth((poster ? sheetsW : cellsW) - 1)));
        addRenderableWidget(FlatUi.FlatButton.of(x + q - 14, y, 14, h, Component.literal("+"),
                () -> setWidth((poster ? sheetsW : cellsW) + 1)));
        addRenderableWidget(FlatUi.FlatButton.of(x + w - 30, y, 14, h, Component.literal("−"),
                () -> setHeight((poster ? sheetsH : cellsH) - 1)));
        addRenderableWidget(FlatUi.FlatButton.of(x + w - 14, y, 14, h, Component.literal("+"),
                () -> setHeight((poster ? sheetsH : cellsH) + 1)));
        y += row;
        // coverage readout sits here
        coverY = y + 2;
        y += 12;

        // 3 treat the image
        y += 11;
        treatY = y;
        // Sliders start from the current fields so a re-init keeps their positions; moving them
        // only re-adjusts, so rebuild(false) reuses the cached samples.
        addRenderableWidget(new FlatUi.FlatSlider(x, y, w, h, -100, 100,
                Math.round(brightness * 100),
                v -> Component.translatable("screen.glaidens_typography.etching.brightness", v),
                v -> { brightness = v / 100f; rebuild(false); }));
        y += row;
        addRenderableWidget(new FlatUi.FlatSlider(x, y, w, h, -100, 100,
                Math.round(contrast * 100),
                v -> Component.translatable("screen.glaidens_typography.etching.contrast", v),
                v -> { contrast = v / 100f; rebuild(false); }));
        y += row;
        // This row holds three buttons: auto levels on the left, then black and white, then
        // colour; switching colour mode calls rebuild(true) to refit samples for the other cache.
        int third = (w - 4) / 3;
        addRenderableWidget(new FlatUi.FlatButton(x + third + 2, y, third, h,
                Component.translatable("screen.glaidens_typography.etching.bw"),
                b -> { colour = false; rebuild(true); }, () -> !colour, false).tip(
                Component.translatable("screen.glaidens_typography.etching.bw_tip")));
        addRenderableWidget(new FlatUi.FlatButton(x + 2 * (third + 2), y, w - 2 * (third + 2), h,
                Component.translatable("screen.glaidens_typography.etching.colour"),
                b -> { colour = true; rebuild(true); }, () -> colour, false).tip(
                Component.translatable("screen.glaidens_typography.etching.colour_tip")));
        // Toggles automatic levels; its supplier shows it as selected while auto is on.
        addRenderableWidget(new FlatUi.FlatButton(x, y, third, h,
                Component.translatable("screen.glaidens_typography.etching.auto"),
                b -> { auto = !auto; rebuild(false); }, () -> auto, false).tip(
                Component.translatable("screen.glaidens_typography.etching.auto_tip")));
        y += row;
        // which half-tone pattern prints the picture
        // These show as selected only in black and white. In colour the screen choice is kept but
        // not shown.
        addRenderableWidget(new FlatUi.FlatButton(x, y, half, h,
                Component.translatable("screen.glaidens_typography.etching.mode.dots"),
                b -> { screenMode = Halftone.Screen.DOTS; rebuild(false); },
                () -> screenMode == Halftone.Screen.DOTS && !colour, false).tip(
                Component.translatable("screen.glaidens_typography.etching.dots_tip")));
        addRenderableWidget(new FlatUi.FlatButton(x + half + 2, y, w - half - 2, h,
                Component.translatable("screen.glaidens_typography.etching.mode.grain"),
                b -> { screenMode = Halftone.Screen.GRAIN; rebuild(false); },
                () -> screenMode == Halftone.Screen.GRAIN && !colour, false).tip(
                Component.translatable("screen.glaidens_typography.etching.grain_tip")));
        // An extra 6 px sets the etch button apart from the settings above it.
        y += row + 6;

        // Never shown as selected; render() sets its active state every frame.
        etchButton = addRenderableWidget(new FlatUi.FlatButton(x, y, w, h + 5,
                Component.translatable("screen.glaidens_typography.etching.etch"),
                b -> startEtch(), () -> false, true));
    }

    @Override
    public void tick() {
        // The screen closes when the table is gone, its plate slot is empty, or the player is more
        // than 8 blocks from the table's centre (squared distance above 64).
        EtchingTableBlockEntity be = table();
        if (be == null || minecraft.player == null || be.plate().isEmpty()
                || minecraft.player.distanceToSqr(Vec3.atCenterOf(pos)) > 64) {
            onClose();
            return;
        }
        // Close once the etched plate is no longer blank.
        if (sent && !be.hasBlankPlate()) {
            onClose();
            return;
        }
        // The parts are sent once the etching animation has run.
        if (etchStart >= 0 && Util.getMillis() - etchStart >= ETCH_MS) {
            etchStart = -1;
            if (tones != null) {
                // Kind, grid size and format go with the split parts; block size is counted in
                // cells and poster size in sheets.
                int kind = poster ? ClicheData.POSTER : ClicheData.BLOCK;
                int outW = poster ? sheetsW : cellsW;
                int outH = poster ? sheetsH : cellsH;
                for (ImageNetwork.C2SEtchPart part :
                        ImageNetwork.C2SEtchPart.split(pos, outW, outH, kind, format(), tones)) {
                    PacketDistributor.sendToServer(part);
                }
                // From here the screen only waits for tick() to see a non-blank plate.
                sent = true;
            }
        }
    }

    @Nullable
    private EtchingTableBlockEntity table() {
        // Null when no level is loaded or the block at pos is no longer an etching table.
        if (minecraft == null || minecraft.level == null) return null;
        return minecraft.level.getBlockEntity(pos) instanceof EtchingTableBlockEntity be ? be : null;
    }

    // --- picture acquisition ---

    /** Native file dialog through TinyFileDialogs. */
    private void pickFile() {
        // A second pick while a load is in flight is ignored.
        if (loading) return;
        loading = true;
        setStatus(Component.translatable("screen.glaidens_typography.etching.choosing"), false);
        // The title is resolved to a string on the main thread before the work moves to the
        // background.
        String title = Component.translatable("screen.glaidens_typography.etching.file").getString();
        CompletableFuture.supplyAsync(() -> {
            // The dialog blocks until closed, so it runs on the background executor; the stack
            // frame holds the UTF-8 filter strings only for the duration of the call.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Five patterns are written, then flip() sets the limit to five so the dialog sees
                // exactly these filters.
                PointerBuffer filters = stack.mallocPointer(5);
                for (String p : new String[]{"*.png", "*.jpg", "*.jpeg", "*.gif", "*.bmp"}) {
                    filters.put(stack.UTF8(p));
                }
                filters.flip();
                return TinyFileDialogs.tinyfd_openFileDialog(title, null, filters, "Images", false);
            }
        }, Util.backgroundExecutor()).thenAcceptAsync(path -> {
            // A null path means the dialog was cancelled; done(null, null, null) then just clears
            // the status.
            if (path == null) { done(null, null, null); return; }
            try {
                Path p = Path.of(path);
                // The size is checked before decoding, so an oversized file is never read into
                // memory.
                if (Files.size(p) > MAX_DOWNLOAD) throw new IOException("too big");
                // ImageIO.read returns null for a format it cannot decode; done() turns a name
                // with no image into the unreadable message.
                BufferedImage img = ImageIO.read(p.toFile());
                done(img, p.getFileName().toString(), null);
            } catch (Exception e) {
                done(null, null, e);
            }
        }, Util.backgroundExecutor());
    }

    private void loadUrl(String text) {
        // Blank input, and any request while another load runs, are ignored without a message.
        if (loading || text.isBlank()) return;
        URI uri;
        try {
            // URI.create throws on malformed text and the scheme check rejects anything but http
            // and https; both end in the bad-URL message.
            uri = URI.create(text.strip());
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            setStatus(Component.translatable("screen.glaidens_typography.etching.bad_url"), true);
            return;
        }
        loading = true;
        setStatus(Component.translatable("screen.glaidens_typography.etching.downloading"), false);
        CompletableFuture.runAsync(() -> {
            try {
                // Redirects are followed; connecting times out after 10 s and the whole request
                // after 20 s.
                HttpClient http = HttpClient.newBuilder()
                        .followRedirects(HttpClient.Redirect.NORMAL)
                        .connectTimeout(Duration.ofSeconds(10))
                        .build();
                HttpRequest req = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(20))
                        .header("User-Agent", "Mozilla/5.0 (SolviTor)")
                        .GET().build();
                HttpResponse<InputStream> resp = http.send(req, HttpResponse.BodyHandlers.ofInputStream());
                // Any status outside 200–299 fails; for example 404 gives 404 / 100 = 4.
                if (resp.statusCode() / 100 != 2) throw new IOException("HTTP " + resp.statusCode());
                byte[] data;
                try (InputStream in = resp.body()) {
                    // Reading one byte past the cap tells an exactly 20 MiB body from a larger one
                    // without buffering more than that.
                    data = in.readNBytes((int) (MAX_DOWNLOAD + 1));
                }
                if (data.length > MAX_DOWNLOAD) throw new IOException("too big");
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
                // The display name is the last path segment, so a path of /a/b.png gives b.png;
                // without a path the host is used.
                String name = uri.getPath() == null || uri.getPath().isEmpty()
                        ? uri.getHost() : uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
                done(img, name, null);
            } catch (Exception e) {
                done(null, null, e);
            }
        }, Util.backgroundExecutor());
    }

    /**
     * Called from the background thread, so the costly shrink happens there and only the result is
     * passed to the main thread.
     */
    private void done(@Nullable BufferedImage img, @Nullable String name, @Nullable Exception error) {
        BufferedImage shrunk = img == null ? null : Halftone.shrinkForWork(img);
        // Screen fields and textures are only touched on the main thread.
        minecraft.execute(() -> {
            // A screen closed meanwhile has released its preview, so it builds no new one.
            if (minecraft.screen != this) return;
            // Cleared before any outcome, so a failed or cancelled load lets the user try again.
            loading = false;
            if (error != null) {
                SolviTor.LOG.warn("Could not load picture: {}", error.toString());
                setStatus(Component.translatable("screen.glaidens_typography.etching.load_failed"), true);
                return;
            }
            // A name without an image means the data was read but could not be decoded.
            if (name != null && shrunk == null) {
                setStatus(Component.translatable("screen.glaidens_typography.etching.unreadable"), true);
                return;
            }
            if (shrunk == null) {          // cancelled dialog
                status = null;
                return;
            }
            work = shrunk;
            pictureName = name;
            status = null;
            // With keep-ratio on, setWidth re-derives the height from the new picture's shape and
            // rebuilds; otherwise the fixed size is kept and only the samples are refitted.
            if (keepRatio) setWidth(cellsW);
            else rebuild(true);
        });
    }

    /**
     * Shown under the URL box; set only when a picture loads.
     */
    @Nullable private String pictureName;

    // --- settings ---

    /** What we send: colour, or the format of the chosen half-tone screen. */
    private byte format() {
        // In colour the half-tone choice is ignored and CMYK is always sent.
        return colour ? StoredImage.FORMAT_CMYK : screenMode.format();
    }

    /** Output pixel size: a block face, or the whole grid of sheets. */
    private int pixW() { return poster ? sheetsW * Page.POSTER_SHEET_PX : Page.imagePixelsW(cellsW); }

    /**
     * Poster size is whole sheets of Page.POSTER_SHEET_PX each; block size comes from Page for the
     * number of cells.
     */
    private int pixH() { return poster ? sheetsH * Page.POSTER_SHEET_PX : Page.imagePixelsH(cellsH); }

    /**
     * Clamps the width, then with keep-ratio derives the height from the picture; for example 2
     * sheets wide on a 400 × 300 picture gives round(600 / 400) = round(1.5) = 2 sheets high.
     */
    private void setWidth(int w) {
        if (poster) {
            sheetsW = Math.max(1, Math.min(Tile.MAX_SHEETS_SIDE, w));
            if (keepRatio && work != null) {
                sheetsH = Math.round((float) (sheetsW * work.getHeight()) / work.getWidth());
                sheetsH = Math.max(1, Math.min(Tile.MAX_SHEETS_SIDE, sheetsH));
            }
        } else {
            cellsW = Math.max(1, Math.min(Page.COLS, w));
            // Cells are Page.CELL_W wide and Page.LINE_H tall, so the height goes through pixel
            // sizes instead of copying the picture's ratio directly.
            if (keepRatio && work != null) {
                float h = (float) (cellsW * Page.CELL_W * work.getHeight())
                        / (work.getWidth() * Page.LINE_H);
                cellsH = Math.max(1, Math.min(Page.ROWS, Math.round(h)));
            }
        }
        // Always treated as a resize, so the cached samples are refitted.
        rebuild(true);
    }

    private void setHeight(int h) {
        keepRatio = false;          // a chosen height drops the picture's aspect ratio
        if (poster) sheetsH = Math.max(1, Math.min(Tile.MAX_SHEETS_SIDE, h));
        else cellsH = Math.max(1, Math.min(Page.ROWS, h));
        rebuild(true);
    }

    /** Re-run the half-tone and rebuild the preview texture. */
    private void rebuild(boolean resized) {
        // Nothing can be built before a picture is loaded.
        if (work == null) return;
        int pw = pixW();
        int ph = pixH();
        byte[] tones;
        if (colour) {
            // Samples are refitted when asked, or when the cache no longer matches pw × ph, such
            // as after a mode switch.
            if (resized || rgb == null || rgb[0].length != pw * ph) {
                rgb = Halftone.fitRgb(work, pw, ph);
            }
            float[][] cmy = Halftone.adjustColour(rgb, pw, ph, auto, brightness, contrast);
            tones = Halftone.toCmyk(cmy);
        } else {
            if (resized || grey == null || grey.length != pw * ph) {
                grey = Halftone.fitGrey(work, pw, ph);
            }
            float[] g = Halftone.adjust(grey, pw, ph, auto, brightness, contrast);
            tones = Halftone.toBytes(g);
        }
        // Stored for startEtch and tick; format() describes these bytes because every setter of
        // colour or screen mode calls rebuild.
        this.tones = tones;

        // The tones are wrapped with the format to be sent and printed, so the preview shows the
        // screened result rather than the source picture.
        StoredImage view = new StoredImage(pw, ph, format(), tones);
        var printed = Halftone.print(view);

        // Shrink the preview to no more than the box's size in physical pixels.
        NativeImage img = ClientImages.toImage(printed);
        double gs = minecraft.getWindow().getGuiScale();
        // For example, a 300 px box at GUI scale 2 is 600 physical pixels; a 1000 px wide image
        // gives fit 0.6 and is shrunk to 600 px, while a fit of 1 or more leaves it as is.
        float fit = Math.min((float) boxW * (float) gs / img.getWidth(),
                             (float) boxH * (float) gs / img.getHeight());
        if (fit < 1f) {
            int nw = Math.max(1, Math.round(img.getWidth() * fit));
            int nh = Math.max(1, Math.round(img.getHeight() * fit));
            img = shrink(img, nw, nh);
        }
        // The previous texture is released before the new one is registered under the same id.
        if (previewTex != null) minecraft.getTextureManager().release(PREVIEW);
        previewTex = new DynamicTexture(img);
        minecraft.getTextureManager().register(PREVIEW, previewTex);
    }

    /** Box-filter downscale; closes the source image. */
    private static NativeImage shrink(NativeImage src, int tw, int th) {
        // Each output pixel averages the source block [xa, xb) × [ya, yb); for example, 5 source
        // columns into 2 give columns 0–1 and 2–4, and the max(… + 1) keeps every block at least
        // one pixel wide.
        NativeImage out = new NativeImage(tw, th, false);
        int sw = src.getWidth(), sh = src.getHeight();
        for (int y = 0; y < th; y++) {
            int ya = y * sh / th, yb = Math.max(ya + 1, (y + 1) * sh / th);
            for (int x = 0; x < tw; x++) {
                int xa = x * sw / tw, xb = Math.max(xa + 1, (x + 1) * sw / tw);
                long r = 0, g = 0, b = 0, a = 0;
                int n = 0;
                for (int yy = ya; yy < yb; yy++) for (int xx = xa; xx < xb; xx++) {
                    int c = src.getPixelRGBA(xx, yy);
                    // Each 8-bit lane is averaged on its own and written back to the same place,
                    // so the result does not depend on the packed channel order; >>> keeps the top
                    // byte unsigned.
                    a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF; n++;
                }
                out.setPixelRGBA(x, y, (int) (a / n) << 24 | (int) (r / n) << 16
                        | (int) (g / n) << 8 | (int) (b / n));
            }
        }
        // The source is closed here, so callers must use only the returned image.
        src.close();
        return out;
    }

    private void startEtch() {
        // Etching needs screened tones, no animation running and nothing sent yet.
        if (tones == null || etchStart >= 0 || sent) return;
        etchStart = Util.getMillis();
        setStatus(Component.translatable("screen.glaidens_typography.etching.etching"), false);
    }

    private void setStatus(Component c, boolean error) {
        status = c;
        statusError = error;
    }

    @Override
    public void removed() {
        // done() checks that this screen is still current, so no texture is registered after this
        // release.
        if (previewTex != null) minecraft.getTextureManager().release(PREVIEW);
        previewTex = null;
        super.removed();
    }

    // --- rendering ---

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No default background; render() draws its own dim.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Etch is usable only with tones ready, no animation running, nothing sent and no load in
        // flight.
        etchButton.active = tones != null && etchStart < 0 && !sent && !loading;

        // Flat dim over the world.
        g.fill(0, 0, width, height, FlatUi.BACKDROP);

        // The picture, centred in the left box.
        FlatUi.section(g, font, Component.translatable("screen.glaidens_typography.etching.preview_title"),
                boxX, boxY - 12, boxW);
        int pw = pixW();
        int ph = pixH();
        // Scale to fit the box; for example k = 2.7 becomes floor(5.4) / 2 = 2.5, while a scale
        // below 1 is used unchanged.
        float k = Math.min((float) boxW / pw, (float) boxH / ph);
        // When enlarging, snap the scale down to half steps.
        if (k >= 1f) k = (float) Math.floor(k * 2) / 2;
        int dw = Math.round(pw * k), dh = Math.round(ph * k);
        int dx = boxX + (boxW - dw) / 2, dy = boxY + (boxH - dh) / 2;
        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0x30000000);
        // A dark 1 px frame, then the paper colour 4 px around the picture.
        g.fill(dx - 5, dy - 5, dx + dw + 5, dy + dh + 5, 0xFF5A4630);
        g.fill(dx - 4, dy - 4, dx + dw + 4, dy + dh + 4, Page.PAPER_COLOR);
        if (previewTex != null) {
            // Pending drawing is flushed before the blend and colour state change.
            g.flush();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            if (colour) {
                // The colour preview is drawn untinted.
                g.setColor(1f, 1f, 1f, 1f);
            } else {
                // The monochrome preview is tinted to a dark graphite tone.
                g.setColor(0.12f, 0.11f, 0.10f, 1f);
            }
            int tw = previewTex.getPixels().getWidth();
            int th = previewTex.getPixels().getHeight();
            // The whole texture, whatever its shrunk size, is stretched into the dw × dh area.
            g.blit(PREVIEW, dx, dy, dw, dh, 0, 0, tw, th, tw, th);
            g.setColor(1f, 1f, 1f, 1f);
            RenderSystem.disableBlend();
            if (poster) {
                // Sheet borders: one 1 px line between each pair of sheets, placed by integer
                // division of the drawn size.
                for (int i = 1; i < sheetsW; i++) {
                    g.fill(dx + dw * i / sheetsW, dy, dx + dw * i / sheetsW + 1, dy + dh, 0x60306090);
                }
                for (int i = 1; i < sheetsH; i++) {
                    g.fill(dx, dy + dh * i / sheetsH, dx + dw, dy + dh * i / sheetsH + 1, 0x60306090);
                }
            }
        } else {
            g.drawCenteredString(font,
                    Component.translatable(loading ? "screen.glaidens_typography.etching.loading"
                            : "screen.glaidens_typography.etching.no_picture"),
                    dx + dw / 2, dy + dh / 2 - 4, FlatUi.MUTED);
        }
        // Etching progress: a wash over the plate and a progress bar below it.
        if (etchStart >= 0 || sent) {
            // For example, 1100 ms into the 2200 ms animation gives t = 0.5 and a half-filled bar;
            // once sent, the bar stays full.
            float t = sent ? 1f : Math.min(1f, (Util.getMillis() - etchStart) / (float) ETCH_MS);
            g.pose().pushPose();
            // Raised 50 units in depth so the wash and bar draw over the preview.
            g.pose().translate(0, 0, 50);
            g.fill(dx - 4, dy - 4, dx + dw + 4, dy + dh + 4, 0x3070A040);
            g.fill(dx, dy + dh + 8, dx + dw, dy + dh + 12, 0xFF2A2724);
            g.fill(dx, dy + dh + 8, dx + Math.round(dw * t), dy + dh + 12, 0xFF8FBF5A);
            g.pose().popPose();
        }
        if (status != null) {
            g.drawString(font, status, boxX, height - 20,
                    statusError ? FlatUi.ERROR : FlatUi.MUTED, false);
        }

        // The panel
        FlatUi.panel(g, panelX, panelY, PANEL_W, PANEL_H);
        int x = panelX + 6;
        int w = PANEL_W - 12;
        FlatUi.section(g, font, Component.translatable("screen.glaidens_typography.etching.step1"),
                x, panelY + 5, w);
        // the file name, clipped to the box it lives in
        g.drawString(font, pictureName == null
                ? Component.translatable("screen.glaidens_typography.etching.no_file")
                : Component.literal(font.plainSubstrByWidth(pictureName, w)),
                x, nameY, FlatUi.MUTED, false);

        // The header sits 27 px above the size row: the 11 px header gap plus the 16 px kind row.
        FlatUi.section(g, font, Component.translatable("screen.glaidens_typography.etching.step2"),
                x, sizeY - 27, w);
        int colour = FlatUi.TEXT;
        g.drawString(font, Component.translatable("screen.glaidens_typography.etching.w",
                poster ? sheetsW : cellsW), x, sizeY + 4, colour, false);
        g.drawString(font, Component.translatable("screen.glaidens_typography.etching.h",
                poster ? sheetsH : cellsH), x + (w - 6) / 2 + 6, sizeY + 4, colour, false);
        if (poster) {
            // Sheet count, grid and total pixel size of the poster.
            g.drawString(font, Component.translatable("screen.glaidens_typography.etching.sheets",
                    sheetsW * sheetsH, sheetsW, sheetsH, pixW(), pixH()),
                    x, coverY, FlatUi.MUTED, false);
        } else {
            // Coverage is a percentage of 484 cells; for example 10 × 8 = 80 cells gives
            // round(16.5) = 17.
            int cover = Math.round(100f * cellsW * cellsH / 484f);
            g.drawString(font, Component.translatable("screen.glaidens_typography.etching.cover", cover),
                    x, coverY, FlatUi.MUTED, false);
        }

        // The header sits 11 px above the first slider, matching the gap left in init().
        FlatUi.section(g, font, Component.translatable("screen.glaidens_typography.etching.step3"),
                x, treatY - 11, w);

        // Widgets are drawn last, so they sit on top of the panel.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * The game is not paused in single player while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
