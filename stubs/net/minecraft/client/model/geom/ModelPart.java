// Stand-in for Minecraft 1.21.1's ModelPart (host stub, not the game's code).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

/** A model part: a pose and children; drawing it adds one quad per visible part. */
public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final Map<String, ModelPart> children = new HashMap<>();

    /** A child by name, made on first use (the stand-in has no model definitions). */
    public ModelPart getChild(String name) {
        // The game throws NoSuchElementException for a name the part lacks.
        return children.computeIfAbsent(name, n -> new ModelPart());
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        render(pose, consumer, light, overlay, -1);
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) return;
        pose.pushPose();
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        pose.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose.last(), i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0, 0).setColor(color)
                    .setUv(0, 0).setOverlay(overlay).setLight(light).setNormal(pose.last(), 0, 0, 1);
        }
        for (ModelPart child : children.values()) child.render(pose, consumer, light, overlay, color);
        pose.popPose();
    }
}
