// Stand-in for Minecraft 1.21.1's Model (host stub, not the game's code).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** A model: drawing it records one quad per part into the consumer. */
public abstract class Model {
    protected final Function<ResourceLocation, RenderType> renderType;

    public Model(Function<ResourceLocation, RenderType> renderType) {
        this.renderType = renderType;
    }

    public final RenderType renderType(ResourceLocation texture) {
        return renderType.apply(texture);
    }

    public abstract void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color);

    public final void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        renderToBuffer(pose, consumer, light, overlay, -1);
    }
}
