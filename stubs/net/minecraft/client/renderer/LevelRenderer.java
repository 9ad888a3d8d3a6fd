// Stand-in for Minecraft 1.21.1's LevelRenderer (host stub, not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the level into the recording buffers: every entity through its registered renderer (the
 * local player only when the camera is not first person), then every block entity through its
 * registered renderer, each translated to camera space.
 */
public class LevelRenderer {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Full-bright light: the stand-in has no light engine. */
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return 15 << 20 | 15 << 4;
    }

    public void renderLevel(PoseStack pose, float partialTick, Camera camera) {
        var level = minecraft.level;
        if (level == null) return;
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        Vec3 cam = camera.getPosition();
        // No frustum or distance culling: every entity is drawn here, unlike the game, which skips
        // entities out of view.
        for (Entity e : level.entitiesForRendering()) {
            if (e.isRemoved()) continue;
            if (e == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) continue;
            var renderer = minecraft.getEntityRenderDispatcher().getRenderer(e);
            if (renderer == null) continue;
            pose.pushPose();
            // Uses the current position only; the game interpolates between last tick's position
            // and this tick's by partialTick before drawing.
            pose.translate(e.getX() - cam.x, e.getY() - cam.y, e.getZ() - cam.z);
            renderEntity(renderer, e, partialTick, pose, buffers);
            pose.popPose();
        }
        for (BlockEntity be : level.blockEntities()) {
            var renderer = minecraft.getBlockEntityRenderDispatcher().getRenderer(be);
            if (renderer == null) continue;
            BlockPos p = be.getBlockPos();
            pose.pushPose();
            pose.translate(p.getX() - cam.x, p.getY() - cam.y, p.getZ() - cam.z);
            renderer.render(be, partialTick, pose, buffers, getLightColor(level, p), OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        buffers.endBatch();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderEntity(net.minecraft.client.renderer.entity.EntityRenderer renderer, Entity e,
                                     float partialTick, PoseStack pose, MultiBufferSource buffers) {
        renderer.render(e, e.getYRot(), partialTick, pose, buffers, getLightColor(e.level(), e.blockPosition()));
    }
}
