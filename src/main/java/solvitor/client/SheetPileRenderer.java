package solvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import solvitor.block.SheetPileBlock;
import solvitor.block.SheetPileBlockEntity;
import solvitor.network.SheetTarget;
import solvitor.page.Page;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a pile of sheets: the edge of every sheet, the top faces of the
 * sheets below the top one, and the top sheet drawn in full. Every sheet but
 * the bottom one is shifted and turned a little by a hash of the block
 * position.
 */
public class SheetPileRenderer implements BlockEntityRenderer<SheetPileBlockEntity> {

    private static final float SHIFT = 0.035F;
    private static final float TURN = 6F;

    private static final float S = 0.004088785F;

    public SheetPileRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(SheetPileBlockEntity be, float pt, PoseStack pose,
                       MultiBufferSource buf, int light, int overlay) {
        // An empty pile still draws one sheet, so the top sheet always has a place to sit.
        int count = Math.max(1, be.count());
        Direction facing = be.getBlockState().getValue(SheetPileBlock.FACING);
        // One seed per block position, so neighbouring piles jitter differently; sheet i then uses
        // mix(seed + i).
        long seed = be.getBlockPos().asLong() * -7046029254386353131L;

        pose.pushPose();
        pose.translate(0.5D, 0D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees(180F - facing.toYRot()));

        // Paper edges, one band per sheet, each shaded slightly differently.
        VertexConsumer edge = buf.getBuffer(RenderType.entityCutoutNoCull(PosterRenderer.WHITE));
        for (int i = 0; i < count; i++) {
            long h = mix(seed + i);
            // Three bits give 0..7 steps of 0x030303. The darkest step subtracts 0x151515, which
            // no channel of 0xEEE8D8 goes below, so no channel borrows from the next.
            int shade = 0xEEE8D8 - (int) ((h >>> 48) & 7L) * 0x030303;
            // Each sheet is 1/64 block thick, so sheet i spans i/64 to (i+1)/64.
            float y0 = i * SheetPileBlock.SHEET;
            float y1 = y0 + SheetPileBlock.SHEET;

            pose.pushPose();
            // The edge, the top face and the top sheet all use mix(seed + i) for the same sheet,
            // so they line up. Changing one of them splits a sheet from its edge.
            place(pose, i == 0 ? 0L : h);
            PoseStack.Pose p = pose.last();
            float[] e = CutSheets.edges(be.shape(i), false);
            // Edges come in groups of four (x0, y0, x1, y1) in page pixels, and a trailing
            // incomplete group is skipped.
            for (int k = 0; k + 3 < e.length; k += 4) {
                side(edge, p, x(e[k]), z(e[k + 1]), x(e[k + 2]), z(e[k + 3]), y0, y1, shade, light);
            }
            pose.popPose();
        }

        // Top faces of the sheets under the top one, cut to their shape.
        for (int i = 0; i < count - 1; i++) {
            List<Integer> shape = be.shape(i);
            // An empty shape is an uncut sheet.
            ResourceLocation tex = shape.isEmpty() ? PosterRenderer.PAPER
                                                   : CutSheets.blank(shape, false);
            VertexConsumer top = buf.getBuffer(RenderType.entityCutoutNoCull(tex));
            int tint = shape.isEmpty() ? 0xF4F0E6 : 0xFFFFFF;

            float y1 = (i + 1) * SheetPileBlock.SHEET;
            // x(170) = 85 * S, so the quad spans the full 170-pixel page width centred on 0.
            // z(214) gives the 214-pixel height the same way.
            float w = x(Page.WIDTH) /* half of the page extent */;
            float d = z(Page.HEIGHT);
            pose.pushPose();
            place(pose, i == 0 ? 0L : mix(seed + i));
            PoseStack.Pose p = pose.last();
            PosterRenderer.vertex(top, p, -w, y1, d, 0F, 1F, tint, light);
            PosterRenderer.vertex(top, p, w, y1, d, 1F, 1F, tint, light);
            PosterRenderer.vertex(top, p, w, y1, -d, 1F, 0F, tint, light);
            PosterRenderer.vertex(top, p, -w, y1, -d, 0F, 0F, tint, light);
            pose.popPose();
        }

        // The top sheet, laid flat and drawn in full.
        pose.pushPose();
        place(pose, count == 1 ? 0L : mix(seed + count - 1L));
        // Sits at count/64, the top of the stack, and 0.001 higher so it does not fight with the
        // upper rim of the edges.
        pose.translate(0D, count * SheetPileBlock.SHEET + 0.001D, 0D);
        pose.mulPose(Axis.XP.rotationDegrees(-90F));
        PosterRenderer.drawSheet(SheetTarget.pageOf(be.top()), pose, buf, light);
        pose.popPose();

        pose.popPose();
    }

    /**
     * Converts page pixels to blocks, centred: pixel (85, 107) maps to 0, so a 170 x 214 page is
     * centred on the block.
     */
    private static float x(float px) { return (px - Page.WIDTH / 2F) * S; }
    private static float z(float py) { return (py - Page.HEIGHT / 2F) * S; }

    /** Shifts and turns a sheet by its hash; bits 0/16/32 give x, z and turn. */
    private static void place(PoseStack pose, long h) {
        if (h == 0L) return; // the bottom sheet stays in place
        // Jitter lies in [-1, 1], so a sheet moves up to 0.035 blocks on each axis and turns up to
        // 6 degrees.
        pose.translate(jitter(h) * SHIFT, 0F, jitter(h >>> 16) * SHIFT);
        pose.mulPose(Axis.YP.rotationDegrees(jitter(h >>> 32) * TURN));
    }

    /** splitmix64 finaliser. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    /** Uniform in [-1, 1] from sixteen bits of the hash. */
    private static float jitter(long bits) {
        // 0 maps to -1 and 0xFFFF maps to 1.
        return (bits & 0xFFFF) / 32767.5F - 1F;
    }

    private static void side(VertexConsumer vc, PoseStack.Pose p, float x0, float z0,
                             float x1, float z1, float y0, float y1, int rgb, int light) {
        PosterRenderer.vertex(vc, p, x0, y0, z0, 0F, 1F, rgb, light);
        PosterRenderer.vertex(vc, p, x1, y0, z1, 1F, 1F, rgb, light);
        PosterRenderer.vertex(vc, p, x1, y1, z1, 1F, 0F, rgb, light);
        PosterRenderer.vertex(vc, p, x0, y1, z0, 0F, 0F, rgb, light);
    }
}
