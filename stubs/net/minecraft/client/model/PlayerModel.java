// Stand-in for Minecraft 1.21.1's PlayerModel (host stub, not the game's code).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The player's model, with the cloak part capes draw with. */
public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    private final ModelPart cloak;

    public PlayerModel(ModelPart root) {
        super(root);
        root.getChild("body"); // a part, so the model draws it
        this.head = root.getChild("head");
        this.cloak = root.getChild("cloak");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        // Only the head is posed here; the game's model also poses arms, legs and crouching.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
    }

    public void renderCloak(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        cloak.render(pose, consumer, light, overlay);
    }
}
