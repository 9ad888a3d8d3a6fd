/*
 * Draws the handwork on a page in the GUI. strokeQuads turns strokes into quads and hands each to
 * a QuadSink, so the geometry is shared and each renderer only supplies the sink; the GUI sink
 * writes them into the gui vertex buffer. Stamps are blitted as tinted, rotated 128x128 textures
 * scaled to StampMark.SIZE. drawGui runs both inside clipToPage's scissor, which is skipped while
 * the static baking flag is set. clippedStamp instead cuts a stamp's rotated square to the page
 * geometrically, carrying texture coordinates along.
 */
package solvitor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import solvitor.page.Page;
import solvitor.page.StampMark;
import solvitor.page.Stroke;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Draws the handwork on a page: pen strokes as solid quads and stamps as
 * tinted, rotated textures, clipped to the page.
 */
public final class HandworkRenderer {

    /** Pen nib width in page units. */
    public static final float NIB = 0.9f;

    /** True while the page is being baked to a texture; clipping is skipped
     *  then. */
    public static boolean baking;

    /** Where a compositor lays one quad. */
    public interface QuadSink {
        void quad(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int rgb);
    }

    private HandworkRenderer() {
    }

    /** Every stroke becomes round-joined quads in page units; each renderer
     *  only supplies the sink. */
    public static void strokeQuads(List<Stroke> strokes, QuadSink sink) {
        // Each point gets an axis-aligned square of side NIB centred on it, and each segment gets
        // a rectangle of the same width, so squares cover the joins; a point at (10, 20) gives a
        // square from (9.55, 19.55) to (10.45, 20.45).
        float r = NIB / 2;
        for (Stroke s : strokes) {
            List<Integer> pts = s.points();
            for (int j = 0; j < pts.size(); j++) {
                float ax = Stroke.x(pts.get(j)), ay = Stroke.y(pts.get(j));
                sink.quad(ax - r, ay - r, ax + r, ay - r, ax + r, ay + r, ax - r, ay + r, s.color());
                if (j != 0) {
                    float px = Stroke.x(pts.get(j - 1)), py = Stroke.y(pts.get(j - 1));
                    float dx = ax - px, dy = ay - py;
                    float len = (float) Math.sqrt(dx * dx + dy * dy);
                    // The negated test also skips a NaN length; a zero-length segment from a
                    // repeated point is skipped because dividing by len would give NaN normals,
                    // and the point's square already covers it.
                    if (!(len < 1e-4f)) {
                        // Normal of length r: a segment from (0, 0) to (3, 4) has len 5 and gives
                        // (nx, ny) = (-0.36, 0.27).
                        float nx = -dy / len * r, ny = dx / len * r;
                        sink.quad(px + nx, py + ny, ax + nx, ay + ny, ax - nx, ay - ny, px - nx, py - ny, s.color());
                    }
                }
            }
        }
    }

    /**
     * The GUI compositor: stamps as textured quads, strokes as solid quads,
     * all inside one clip to the page.
     */
    public static void drawGui(GuiGraphics g, List<StampMark> stamps, List<Stroke> strokes, float x, float y) {
        // Returning early avoids the flushes and scissor changes when nothing would be drawn.
        if (stamps.isEmpty() && strokes.isEmpty()) {
            return;
        }
        clipToPage(g, x, y, () -> {
            // Stamps are drawn first at alpha 0.92, so strokes drawn afterwards lie on top of
            // them.
            for (StampMark m : stamps) {
                drawStampGui(g, m.imageId(), m.seed(), m.fade(), m.color(),
                        x + m.centerX(), y + m.centerY(), m.rotation(), 0.92f);
            }
            drawStrokesGui(g, strokes, x, y);
        });
    }

    /**
     * Runs {@code draw} inside a scissor to the 170x214 page at
     * {@code (x, y)}; while baking it runs unclipped.
     */
    public static void clipToPage(GuiGraphics g, float x, float y, Runnable draw) {
        if (baking) {
            draw.run();
            return;
        }
        // The page corners go through the current pose to get screen coordinates; min/max keeps
        // the rectangle ordered under a flipping pose, and floor/ceil widen it to cover partly
        // covered pixels.
        org.joml.Matrix4f m = g.pose().last().pose();
        var a = m.transform(new Vector4f(x, y, 0, 1));
        var b = m.transform(new Vector4f(x + Page.WIDTH, y + Page.HEIGHT, 0, 1));
        // Flushing first keeps geometry already batched from being scissored.
        g.flush();
        g.enableScissor((int) Math.floor(Math.min(a.x, b.x)), (int) Math.floor(Math.min(a.y, b.y)),
                (int) Math.ceil(Math.max(a.x, b.x)), (int) Math.ceil(Math.max(a.y, b.y)));
        draw.run();
        // This flush draws the page's batched geometry while the scissor is still on.
        g.flush();
        g.disableScissor();
    }

    /** A stamp's four corners clipped to the 170x214 page as one convex
     *  polygon: {x, y, u, v} per vertex. */
    public static List<float[]> clippedStamp(StampMark mk) {
        float half = StampMark.SIZE / 2, cx = mk.centerX(), cy = mk.centerY();
        float cos = (float) Math.cos(Math.toRadians(mk.rotation())), sin = (float) Math.sin(Math.toRadians(mk.rotation()));
        List<float[]> poly = new ArrayList<>();
        float[][] corners = {{-half, -half, 0, 0}, {half, -half, 1, 0}, {half, half, 1, 1}, {-half, half, 0, 1}};
        for (float[] c : corners) {
            poly.add(new float[]{cx + c[0] * cos - c[1] * sin, cy + c[0] * sin + c[1] * cos, c[2], c[3]});
        }
        // Four half-plane clips, one per page edge; u and v are interpolated with the position,
        // and a stamp wholly off the page ends up as an empty list.
        poly = clip(poly, 0, 0, true);   // x >= 0
        poly = clip(poly, 0, Page.WIDTH, false);
        poly = clip(poly, 1, 0, true);
        poly = clip(poly, 1, Page.HEIGHT, false);
        return poly;
    }

    private static List<float[]> clip(List<float[]> in, int axis, float v, boolean keepAbove) {
        List<float[]> out = new ArrayList<>();
        for (int i = 0; i < in.size(); i++) {
            // q wraps to the first vertex so the closing edge is tested too; an empty input skips
            // the loop, so the modulo never divides by zero.
            float[] p = in.get(i), q = in.get((i + 1) % in.size());
            boolean pin = keepAbove ? p[axis] >= v : p[axis] <= v;
            boolean qin = keepAbove ? q[axis] >= v : q[axis] <= v;
            if (pin) {
                out.add(p);
            }
            if (pin != qin) {
                // Because exactly one end is inside, the two coordinates differ and the divisor is
                // never zero; with p at -2, q at 6 and v at 0, t is 0.25.
                float t = (v - p[axis]) / (q[axis] - p[axis]);
                float[] r = new float[4];
                for (int k = 0; k < 4; k++) {
                    r[k] = p[k] + (q[k] - p[k]) * t;
                }
                out.add(r);
            }
        }
        return out;
    }

    public static void drawStrokesGui(GuiGraphics g, List<Stroke> strokes, float x, float y) {
        if (strokes.isEmpty()) {
            return;
        }
        // Culling stays off from this flush until the flush below has drawn the buffered quads,
        // then it is restored.
        g.flush();
        RenderSystem.disableCull();
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = g.bufferSource().getBuffer(RenderType.gui());
        strokeQuads(strokes, (x0, y0, x1, y1, x2, y2, x3, y3, rgb) -> {
            // Alpha is fixed at 0xF0; the stroke colour is expected to be plain 24-bit RGB, since
            // any high bits would merge into the alpha.
            int argb = 0xF0000000 | rgb;
            guiVertex(vc, m, x + x0, y + y0, argb);
            guiVertex(vc, m, x + x1, y + y1, argb);
            guiVertex(vc, m, x + x2, y + y2, argb);
            guiVertex(vc, m, x + x3, y + y3, argb);
        });
        g.flush();
        RenderSystem.enableCull();
    }

    private static void guiVertex(VertexConsumer vc, org.joml.Matrix4f m, float x, float y, int argb) {
        vc.addVertex(m, x, y, 0).setColor(argb);
    }

    public static void drawStampGui(GuiGraphics g, int imageId, int seed, int fade, int rgb,
                                    float cx, float cy, float rotation, float alpha) {
        ResourceLocation tex = StampTextures.get(imageId, seed, fade);
        // No texture for this id, seed and fade means the stamp is simply not drawn.
        if (tex == null) {
            return;
        }
        float size = StampMark.SIZE;
        g.flush();
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees(rotation));
        // Pose steps apply to vertices in reverse: the 128-texel square centred at the origin is
        // scaled to StampMark.SIZE, rotated about its centre, then moved to (cx, cy).
        g.pose().scale(size / 128f, size / 128f, 1);
        // The colour multiplies the texture as a tint and alpha; it is reset to white afterwards
        // so later draws are not tinted.
        g.setColor(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, alpha);
        g.blit(tex, -64, -64, 0.0F, 0.0F, 128, 128, 128, 128);
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        g.pose().popPose();
        g.flush();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }
}
