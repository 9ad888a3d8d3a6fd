package solvitor.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexSorting;

import solvitor.page.Layer;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;
import solvitor.page.SheetShape;
import solvitor.page.StampMark;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Bakes each sheet, cut to its torn outline, into a texture that is drawn in
 * the GUI and in the world. Client only.
 */
public final class CutSheets {
    /** Bake scale: 3 px per canvas pixel. */
    private static final int SCALE = 3;

    /**
     * The bake texture is the 170 x 214 canvas at SCALE 3: 170 * 3 = 510 wide and 214 * 3 = 642
     * high.
     */
    private static final int TW = 510;
    private static final int TH = 642;

    private CutSheets() {}

    /** Distinct baked sheets that stay resident. */
    private static final int MAX_BAKED = 24;

    /** Blank sheets kept, one per outline; older ones are released. */
    private static final int MAX_BLANKS = 64;

    /** Bakes per frame at most. */
    private static final int MAX_BAKES_PER_FRAME = 2;

    /**
     * A sheet whose pictures were still pending gets re-baked this many frames
     * later.
     */
    private static final int RETRY_FRAMES = 20;

    /**
     * One cached sheet. While it sits in QUEUE, queued is true, so a page is never queued twice. A
     * retryIn of 0 means no retry is waiting.
     */
    private static final class Entry {
        final ResourceLocation id;
        boolean baked;
        boolean queued;
        int retryIn;
        /** The page's average colour, sampled at bake ({@code -1} until). */
        int average = -1;

        /**
         * The counter is shared with blank sheets and never reset, so no two textures ever share a
         * location.
         */
        Entry(int n) {
            id = ResourceLocation.fromNamespaceAndPath(
                    "glaidens_typography", "dynamic/cut_" + n);
        }
    }

    /** Most-recently-used, bounded: every edit is a new page. */
    private static final Map<PageData, Entry> CACHE =
            new LinkedHashMap<>(16, 0.75f, true);
    private static final Deque<PageData> QUEUE = new ArrayDeque<>();

    /** Blank paper textures, one per outline and tile setting. */
    private static final Map<List<?>, ResourceLocation> BLANKS =
            new LinkedHashMap<>(16, 0.75f, true);
    /** A sheet's traced outline per shape and tile setting. */
    private static final Map<List<?>, float[]> EDGES =
            new LinkedHashMap<>(16, 0.75f, true) {
                protected boolean removeEldestEntry(Map.Entry<List<?>, float[]> e) {
                    return size() > 128;
                }
            };
    /**
     * This only grows, even across reset(), so names freed by a release are not reused for a new
     * texture.
     */
    private static int counter;

    @Nullable
    private static RenderTarget target;
    @Nullable
    private static MultiBufferSource.BufferSource buffers;

    public static void init() {
        // Runs before every frame, so at most MAX_BAKES_PER_FRAME bakes are added to any single
        // frame.
        NeoForge.EVENT_BUS.addListener((RenderFrameEvent.Pre event) -> bakePending());
        /* No bakes across worlds. */
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> reset());
    }

    /** ARGB → ABGR: swaps the red and blue channels. */
    private static int abgr(int argb) {
        // Example: 0xFF112233 becomes 0xFF332211. Sign extension from >> is masked off by & 0xFF.
        return (argb & 0xFF00FF00)
                | ((argb >> 16) & 0xFF)
                | ((argb & 0xFF) << 16);
    }

    /**
     * The page's average colour, sampled at bake; the paper colour until the
     * bake has landed.
     */
    public static int averageColour(PageData page) {
        // Called for its side effect: it creates and queues the entry, so an average will
        // eventually be sampled.
        texture(page);
        Entry entry = CACHE.get(page);
        // Once set, average is a 0xRRGGBB value with no alpha byte, so it is never negative. -1
        // therefore only means "not sampled yet".
        return entry != null && entry.average >= 0 ? entry.average : 0xF4EEDC;
    }

    /** The latest bake per unpainted page, shown while a painted form is still baking. */
    private static final Map<PageData, ResourceLocation> LATEST =
            new LinkedHashMap<>(16, 0.75f, true);

    private static PageData unpainted(PageData page) {
        // Forms that differ only in paint map to one key. This key links a painted form to its
        // last unpainted bake.
        return page.paint().isEmpty() ? page : page.withPaint(java.util.List.of());
    }

    /** Whether a baked cache entry still uses this texture. */
    private static boolean inCache(ResourceLocation id) {
        for (Entry entry : CACHE.values()) {
            if (entry.baked && entry.id.equals(id)) return true;
        }
        return false;
    }

    private static ResourceLocation texture(PageData page) {
        Entry entry = CACHE.get(page);
        if (entry == null) {
            entry = new Entry(counter++);
            CACHE.put(page, entry);
            // The new entry was just put, so it is the most recent one. trim() evicts older
            // entries and never this one.
            trim();
        }
        if (!entry.baked && !entry.queued) {
            /* Drop other queued forms of the same unpainted page: this one
             * supersedes them. */
            final PageData base = unpainted(page);
            // The superseded entries stay in CACHE but are unqueued. They bake again only if
            // texture() asks for them again.
            QUEUE.removeIf(queued -> {
                if (queued.equals(page) || !unpainted(queued).equals(base)) return false;
                Entry old = CACHE.get(queued);
                if (old != null) old.queued = false;
                return true;
            });
            entry.queued = true;
            QUEUE.add(page);
        }
        if (entry.baked) return entry.id;
        /* Until the bake lands: the last bake of the unpainted page, or a
         * blank sheet in the right outline. */
        ResourceLocation before = LATEST.get(unpainted(page));
        return before != null
                ? before
                : blank(page.shape(), page.tile().present());
    }

    /**
     * Blank paper cut to the given outline, cached per outline and tile setting.
     */
    public static ResourceLocation blank(List<Integer> shape, boolean tile) {
        // In access order, this lookup also marks the blank as recently used, which keeps it from
        // eviction.
        ResourceLocation cached = BLANKS.get(List.of(shape, tile));
        if (cached != null) return cached;
        /* An empty or undecodable outline is a whole sheet. */
        boolean[] m = shape.isEmpty() ? SheetShape.whole(tile) : SheetShape.decode(shape);
        if (m == null) m = SheetShape.whole(tile);
        final boolean[] mask = m;
        // The mask's own resolution, twice the canvas (340 x 428). UVs 0..1 stretch it to the same
        // 170 x 214 quad as a bake.
        NativeImage img = new NativeImage(SheetShape.MW, SheetShape.MH, false);
        for (int y = 0; y < SheetShape.MH; y++) {
            for (int x = 0; x < SheetShape.MW; x++) {
                img.setPixelRGBA(x, y, mask[y * SheetShape.MW + x] ? PAPER_ABGR : 0);
            }
        }
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(
                "glaidens_typography", "dynamic/blank_" + (counter++));
        net.minecraft.client.Minecraft.getInstance().getTextureManager()
                .register(rl, new MipTexture(img));
        /* Bounded: evicted blanks are released. */
        BLANKS.put(List.of(shape, tile), rl);
        // The eldest entry is the least recently used blank. Its texture is released as it leaves
        // the map.
        while (BLANKS.size() > MAX_BLANKS) {
            java.util.Iterator<Map.Entry<List<?>, ResourceLocation>> it =
                    BLANKS.entrySet().iterator();
            var old = it.next().getValue();
            it.remove();
            net.minecraft.client.Minecraft.getInstance().getTextureManager()
                    .release(old);
        }
        return rl;
    }

    /**
     * A shape's traced edges, cached per shape and tile setting. An empty or undecodable
     * outline is a whole sheet.
     */
    public static float[] edges(List<Integer> shape, boolean tile) {
        // The shape list is part of a map key, so it must not be changed after this call.
        return EDGES.computeIfAbsent(List.of(shape, tile), k -> {
            boolean[] m = shape.isEmpty() ? null : SheetShape.decode(shape);
            return SheetShape.edges(m != null ? m : SheetShape.whole(tile));
        });
    }

    /** Draws the baked sheet in GUI space. */
    public static void drawGui(GuiGraphics g, PageData page) {
        // One 170 x 214 quad in page units, with UVs covering the whole texture. The flush draws
        // it before anything layered later.
        var vc = g.bufferSource().getBuffer(RenderType.text(texture(page)));
        var m = g.pose().last().pose();
        guiVertex(vc, m, 0.0F, 0.0F, 0.0F, 0.0F);
        guiVertex(vc, m, 0.0F, Page.HEIGHT, 0.0F, 1.0F);
        guiVertex(vc, m, Page.WIDTH, Page.HEIGHT, 1.0F, 1.0F);
        guiVertex(vc, m, Page.WIDTH, 0.0F, 1.0F, 0.0F);
        g.flush();
    }

    /** A full-bright white GUI vertex. */
    private static void guiVertex(com.mojang.blaze3d.vertex.VertexConsumer vc, org.joml.Matrix4f m,
                                  float x, float y, float u, float v) {
        // 0xF000F0 is packed full-bright block and sky light, so the sheet ignores world lighting.
        vc.addVertex(m, x, y, 0).setColor(0xFF, 0xFF, 0xFF, 0xFF)
                .setUv(u, v).setLight(0xF000F0);
    }

    /** Draws the baked sheet as a world quad in sheet pixels. */
    public static void drawWorld(PageData page, com.mojang.blaze3d.vertex.PoseStack pose,
                                 MultiBufferSource buffers, int light) {
        var vc = buffers.getBuffer(
                net.minecraft.client.renderer.RenderType.entityCutoutNoCull(texture(page)));
        var p = pose.last();
        PosterRenderer.vertex(vc, p, 0.0F, Page.HEIGHT, 0, 0, 1, 0xFFFFFF, light);
        PosterRenderer.vertex(vc, p, Page.WIDTH, Page.HEIGHT, 0, 1, 1, 0xFFFFFF, light);
        PosterRenderer.vertex(vc, p, Page.WIDTH, 0.0F, 0, 1, 0, 0xFFFFFF, light);
        PosterRenderer.vertex(vc, p, 0.0F, 0.0F, 0, 0, 0, 0xFFFFFF, light);
    }

    /**
     * Draws the tile part of the sheet as a unit quad centred on the origin.
     */
    public static void drawWorldTile(PageData page, com.mojang.blaze3d.vertex.PoseStack pose,
                                     MultiBufferSource buffers, int light) {
        var vc = buffers.getBuffer(RenderType.entityCutoutNoCull(texture(page)));
        var p = pose.last();
        // The tile is a 170-tall square starting at Page.tileTop(). For example, with tileTop 20
        // the V range is 20/214 ≈ 0.093 to 190/214 ≈ 0.888.
        float top = Page.tileTop() / (float) Page.HEIGHT;
        float bottom = (Page.tileTop() + Page.WIDTH) / (float) Page.HEIGHT;
        PosterRenderer.vertex(vc, p, -0.5f, 0.5f, 0, 0, bottom, 0xFFFFFF, light);
        PosterRenderer.vertex(vc, p, 0.5f, 0.5f, 0, 1, bottom, 0xFFFFFF, light);
        PosterRenderer.vertex(vc, p, 0.5f, -0.5f, 0, 1, top, 0xFFFFFF, light);
        PosterRenderer.vertex(vc, p, -0.5f, -0.5f, 0, 0, top, 0xFFFFFF, light);
    }

    /** Bounds per page, cached. */
    private static final Map<PageData, float[]> BOUNDS =
            new LinkedHashMap<>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<PageData, float[]> e) {
            // Holds at most 64 pages. The least recently used page is dropped first.
            return size() > 64;
        }
    };

    /** A page's shape bounds, computed once. */
    public static float[] bounds(PageData page) {
        return BOUNDS.computeIfAbsent(page,
                p -> SheetShape.bounds(SheetShape.mask(p)));
    }

    /**
     * Draws the sheet as a half-transparent, full-bright ghost centred on the
     * origin.
     */
    public static void drawGhost(PageData page, com.mojang.blaze3d.vertex.PoseStack pose,
                                 MultiBufferSource buffers) {
        // Makes the sheet 214 * 0.004088785 ≈ 0.875 blocks tall and about 0.695 blocks wide.
        float scale = 0.004088785F;
        pose.pushPose();
        // The negative Y scale turns the page's downward Y into the world's upward Y.
        pose.scale(scale, -scale, scale);
        // Half of 170 and half of 214, so the page's centre lands on the origin.
        pose.translate(-Page.WIDTH / 2F, -Page.HEIGHT / 2F, 0);

        VertexConsumer vc = buffers.getBuffer(
                net.minecraft.client.renderer.RenderType.entityTranslucent(texture(page)));
        var p = pose.last();
        int light = 0x00F000F0;
        // An alpha of 140 of 255 is about 55% opacity.
        PosterRenderer.vertexA(vc, p, 0.0F, Page.HEIGHT, 0, 0, 1, 0xFFFFFF, light, 140);
        PosterRenderer.vertexA(vc, p, Page.WIDTH, Page.HEIGHT, 0, 1, 1, 0xFFFFFF, light, 140);
        PosterRenderer.vertexA(vc, p, Page.WIDTH, 0.0F, 0, 1, 0, 0xFFFFFF, light, 140);
        PosterRenderer.vertexA(vc, p, 0.0F, 0.0F, 0, 0, 0, 0xFFFFFF, light, 140);
        pose.popPose();
    }

    /** True when no picture this sheet shows is still downloading. */
    private static boolean picturesReady(PageData page) {
        // An empty page counts as ready. Any single PENDING picture makes the whole sheet not
        // ready.
        boolean ready = true;
        for (PlacedImage img : page.images()) {
            ready &= ClientImages.get(img.id()).state() != ClientImages.State.PENDING;
        }
        for (Layer layer : page.layers()) {
            for (PlacedImage img : layer.asPage().images()) {
                ready &= ClientImages.get(img.id()).state() != ClientImages.State.PENDING;
            }
        }
        for (StampMark mark : page.stamps()) {
            ready &= ClientImages.get(mark.imageId()).state() != ClientImages.State.PENDING;
        }
        if (page.tile().present()) {
            ready &= ClientImages.get(page.tile().imageId()).state() != ClientImages.State.PENDING;
        }
        return ready;
    }

    private static void bakePending() {
        /* Re-queue sheets whose retry countdown has run out: see RETRY_FRAMES. */
        for (java.util.Map.Entry<PageData, Entry> cached : CACHE.entrySet()) {
            Entry pending = cached.getValue();
            // Counts down once per frame. At zero the sheet is queued again, unless it is already
            // queued.
            if (pending.retryIn > 0 && --pending.retryIn == 0 && !pending.queued) {
                pending.queued = true;
                QUEUE.add(cached.getKey());
            }
        }

        // QUEUE is first in, first out. Pages beyond two wait for later frames.
        for (int i = 0; i < MAX_BAKES_PER_FRAME && !QUEUE.isEmpty(); i++) {
            PageData page = QUEUE.poll();
            Entry entry = CACHE.get(page);
            // The entry may be gone because trim() evicted it or reset() ran.
            if (entry == null) continue; // trimmed while it waited
            entry.queued = false;
            boolean complete = picturesReady(page);
            bake(page, entry);
            // The sheet is marked baked even with pictures pending, so a partial sheet shows until
            // the retry bakes it again.
            entry.baked = true;
            /* Pictures still pending: bake again later. */
            if (!complete) {
                entry.retryIn = RETRY_FRAMES;
            }
        }
    }

    private static final int PAPER_ABGR = abgr(Page.PAPER_COLOR);

    /**
     * Draws the page offscreen, reads the result back, cuts it to the outline and registers it.
     * The target and buffers are created once and then reused.
     */
    private static void bake(PageData page, Entry entry) {
        Minecraft mc = Minecraft.getInstance();
        if (target == null) {
            target = new TextureTarget(TW, TH, true, Minecraft.ON_OSX);
        }
        RenderTarget t = target;
        // Clearing to transparent black means pixels the page does not cover stay at alpha 0 until
        // the mask pass.
        t.setClearColor(0, 0, 0, 0);
        t.clear(Minecraft.ON_OSX);
        t.bindWrite(true);

        /* A GUI-shaped ortho projection into our target, with an identity view. */
        Matrix4f oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting oldSorting = RenderSystem.getVertexSorting();
        // An ortho projection of 170 x 214 units onto the 510 x 642 target gives 3 px per unit.
        // The view's -11000 shift puts z 0 midway between 1000 and 21000.
        RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0.0F, Page.WIDTH, Page.HEIGHT, 0.0F, 1000.0F, 21000.0F),
                VertexSorting.ORTHOGRAPHIC_Z);
        var view = RenderSystem.getModelViewStack();
        view.pushMatrix();
        view.identity();
        view.translate(0, 0, -11000);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableDepthTest();
        if (buffers == null) {
            // A 1 << 18 = 262144-byte vertex buffer, allocated once and kept.
            buffers = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 18));
        }
        // The flag is set only while this bake draws. The finally block always clears it, even if
        // drawing throws.
        HandworkRenderer.baking = true;
        NativeImage img = new NativeImage(TW, TH, false);
        try {
            GuiGraphics g = new GuiGraphics(mc, buffers);
            PageRenderer.drawPaper(g, 0, 0);
            PageRenderer.drawPage(g, mc.font, page, 0, 0);
            /* Without the flush the download reads what was not yet drawn. */
            g.flush();

            RenderSystem.bindTexture(t.getColorTextureId());
            img.downloadTexture(0, false);
        } finally {
            // Restores the view, the projection and the main target, so rendering later in the
            // frame is unaffected.
            HandworkRenderer.baking = false;
            view.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(oldProjection, oldSorting);
            mc.getMainRenderTarget().bindWrite(true);
        }

        /* GL reads bottom rows first: the flip puts the sheet's top on top. */
        img.flipY();

        /* Transparent outside the sheet's outline, opaque inside it. */
        final boolean[] mask = SheetShape.mask(page);
        for (int y = 0; y < TH; y++) {
            // The bake has 3 px per unit and the mask has 2, so y * 2 / 3 maps one onto the other.
            // Example: y 641 maps to 427, the mask's last row.
            int my = y * SheetShape.RES / SCALE;
            for (int x = 0; x < TW; x++) {
                int mx = x * SheetShape.RES / SCALE;
                if (!mask[my * SheetShape.MW + mx]) {
                    img.setPixelRGBA(x, y, 0);
                } else {
                    // Drawn pixels may be partly transparent. Inside the outline they are forced
                    // to full alpha.
                    img.setPixelRGBA(x, y, img.getPixelRGBA(x, y) | 0xFF000000);
                }
            }
        }

        /* Average colour of the opaque pixels, sampled every other pixel. */
        long sr = 0, sg = 0, sb = 0, n = 0;
        // Every other row and column, so about a quarter of the pixels are sampled. The sums use
        // long.
        for (int y = 0; y < TH; y += 2) {
            for (int x = 0; x < TW; x += 2) {
                int c = img.getPixelRGBA(x, y);
                // NativeImage pixels are ABGR, so alpha is the top byte and red the low byte. The
                // result is stored as 0xRRGGBB.
                if (c >>> 24 == 0) continue;
                sr += c & 0xFF;
                sg += (c >> 8) & 0xFF;
                sb += (c >> 16) & 0xFF;
                n++;
            }
        }
        // If the sheet is fully transparent (n is 0), the previous average is kept, which may
        // still be -1.
        if (n > 0) entry.average = (int) (sr / n) << 16 | (int) (sg / n) << 8 | (int) (sb / n);

        // A re-bake registers under the same id, so it replaces the earlier texture for that
        // entry.
        mc.getTextureManager().register(entry.id, new MipTexture(img));
        /* Release the texture this bake replaces as the latest, unless a
         * cache entry still uses it. */
        ResourceLocation prev = LATEST.put(unpainted(page), entry.id);
        // Release only when this bake replaces an older latest texture that no cache entry still
        // uses.
        if (prev != null && !prev.equals(entry.id) && !inCache(prev)) {
            mc.getTextureManager().release(prev);
        }
        // Keeps at most 32 latest bakes. Evicted ones are released unless a baked cache entry
        // still uses them.
        while (LATEST.size() > 32) {
            java.util.Iterator<Map.Entry<PageData, ResourceLocation>> it =
                    LATEST.entrySet().iterator();
            var old = it.next().getValue();
            it.remove();
            if (!inCache(old)) mc.getTextureManager().release(old);
        }
    }

    /**
     * CACHE is in access order, so the least recently drawn pages go first.
     */
    private static void trim() {
        while (CACHE.size() > MAX_BAKED) {
            Iterator<Map.Entry<PageData, Entry>> it = CACHE.entrySet().iterator();
            var eldest = it.next();
            it.remove();
            QUEUE.remove(eldest.getKey());
            /* Keep the texture while it is still the latest bake of a page. */
            if (eldest.getValue().baked && !LATEST.containsValue(eldest.getValue().id)) {
                net.minecraft.client.Minecraft.getInstance().getTextureManager()
                        .release(eldest.getValue().id);
            }
        }
    }

    /**
     * Called on logout. It releases every texture and empties all caches, but keeps the render
     * target, the buffers and counter.
     */
    private static void reset() {
        for (Entry entry : CACHE.values()) {
            if (entry.baked) {
                net.minecraft.client.Minecraft.getInstance().getTextureManager()
                        .release(entry.id);
            }
        }
        for (var rl : LATEST.values()) {
            net.minecraft.client.Minecraft.getInstance().getTextureManager().release(rl);
        }
        LATEST.clear();
        for (var rl : BLANKS.values()) {
            net.minecraft.client.Minecraft.getInstance().getTextureManager().release(rl);
        }
        CACHE.clear();
        QUEUE.clear();
        BLANKS.clear();
        EDGES.clear();
    }
}
