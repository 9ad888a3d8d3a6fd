// Stand-in for Minecraft 1.21.1's LivingEntityRenderer (host stub, not the game's code).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** A model plus layers: render poses the model and then runs every layer in order. */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model) {
        super(context);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light) {
        pose.pushPose();
        float age = entity.tickCount + partialTick;
        float headYaw = entity.getYHeadRot() - entity.getYRot();
        // Limb swing is always zero here and the pose is left unturned; the game also turns it by
        // body yaw, flips it with scale(-1, -1, 1) and shifts it by 1.501 before drawing.
        model.setupAnim(entity, 0, 0, age, headYaw, entity.getXRot());
        model.renderToBuffer(pose, buffers.getBuffer(model.renderType(getTextureLocation(entity))), light,
                OverlayTexture.NO_OVERLAY);
        for (RenderLayer<T, M> layer : List.copyOf(layers)) {
            layer.render(pose, buffers, light, entity, 0, 0, partialTick, age, headYaw, entity.getXRot());
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, light);
    }
}
