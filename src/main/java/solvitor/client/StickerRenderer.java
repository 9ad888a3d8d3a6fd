package solvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import solvitor.entity.StickerEntity;
import solvitor.page.Page;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a sticker's page as a sheet on the block face it is stuck to.
 */
public class StickerRenderer extends EntityRenderer<StickerEntity> {

    public StickerRenderer(EntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public ResourceLocation getTextureLocation(StickerEntity entity) {
        return PosterRenderer.PAPER;
    }

    @Override
    public void render(StickerEntity e, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.pushPose();
        orient(pose, e.face(), e.up(), e.angle());
        // Centring comes after orient, so the shift runs along the sheet's own axes rather than
        // the world's.
        centre(pose, e.bounds());
        PosterRenderer.drawSheet(e.page(), pose, buffers, light);
        pose.popPose();
    }

    /** Builds the orientation matrix from the entity's (face, up) basis, then applies the extra twist angle. */
    static void orient(PoseStack pose, Direction face, Direction up, float angle) {
        Vector3f[] b = StickerEntity.basis(face, up);
        Matrix3f m = new Matrix3f(b[0], b[1], b[2]);
        pose.mulPose(new Quaternionf().setFromNormalized(m));
        // The twist comes after the basis, so it turns the sheet about its own Z axis, in the
        // plane of the face.
        pose.mulPose(Axis.ZP.rotationDegrees(-angle));
    }

    /** Shifts so the centre of the given bounds lands on the block face. */
    static void centre(PoseStack pose, float[] bounds) {
        float cx = (bounds[0] + bounds[2]) / 2f;
        float cy = (bounds[1] + bounds[3]) / 2f;
        // A bounds centre at (85, 107) gives no shift. Each unit off moves the sheet 0.004088785,
        // with X negated and Y not. For example, cx = 95 moves it by -0.0409.
        pose.translate(-(cx - Page.WIDTH / 2F) * StickerEntity.SCALE,
                (cy - Page.HEIGHT / 2F) * StickerEntity.SCALE, 0f);
    }
}
