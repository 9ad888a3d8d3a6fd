// Stand-in for Minecraft 1.21.1's ElytraModel (host stub, not the game's code).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** The two elytra wings. */
public class ElytraModel<T extends LivingEntity> extends EntityModel<T> {
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    public ElytraModel(ModelPart root) {
        super(root);
        this.leftWing = root.getChild("left_wing");
        this.rightWing = root.getChild("right_wing");
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        // Only zRot is set here; the game also sets xRot and follows fall-flying.
        float spread = entity.isShiftKeyDown() ? 0.7F : 0.2618F;
        leftWing.zRot = -spread;
        rightWing.zRot = spread;
    }
}
