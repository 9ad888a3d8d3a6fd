// Stand-in for Minecraft 1.21.1's ModelBlockRenderer (host stub, not the game's code).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Matrix4f;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/** Draws baked models: the stand-in records which models were drawn, and where (the pose matrix). */
public class ModelBlockRenderer {
    public final List<BakedModel> rendered = new ArrayList<>();
    public final List<Matrix4f> poses = new ArrayList<>();

    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
                            float red, float green, float blue, int light, int overlay) {
        // Writes no vertices, so a buffer fed only by this stays empty and endBatch records
        // nothing for it.
        rendered.add(model);
        poses.add(new Matrix4f(pose.pose()));
    }
}
