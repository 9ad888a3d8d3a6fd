// Stand-in for Minecraft 1.21.1's EntityModel (host stub, not the game's code).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** A model posed from an entity; drawn as its root part. */
public abstract class EntityModel<T extends Entity> extends Model {
    public float attackTime;
    public boolean riding;
    /**
     * Starts false in this stub; the game's EntityModel starts it true.
     */
    public boolean young;
    protected final ModelPart root;

    protected EntityModel(ModelPart root) {
        this(root, RenderType::entityCutoutNoCull);
    }

    protected EntityModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.root = root;
    }

    public abstract void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                   float netHeadYaw, float headPitch);

    public void copyPropertiesTo(EntityModel<T> other) {
        other.attackTime = attackTime;
        other.riding = riding;
        other.young = young;
    }

    /**
     * Draws the root part here; the game's EntityModel leaves this method abstract.
     */
    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        root.render(pose, consumer, light, overlay, color);
    }
}
