/*
 * Draws the elytra with the cape texture instead of the usual one when the player wears an elytra
 * and GlaidenCapeLayer.shows allows it. In every other case rendering is handed to the layer it
 * replaced. install swaps it into the player renderer's layer list in place of the first plain
 * ElytraLayer, keeping that layer as the fallback.
 */
package solvitor.client.cape;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GlaidenElytraLayer extends ElytraLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * A separate elytra model baked from the vanilla elytra layer, re-posed from the player model
     * every frame.
     */
    private final ElytraModel<AbstractClientPlayer> model;
    /**
     * The layer this one displaced; it receives every call this layer does not draw itself.
     */
    private final RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> previous;

    public GlaidenElytraLayer(PlayerRenderer renderer, EntityModelSet models,
                              RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> previous) {
        super(renderer, models);
        this.model = new ElytraModel<>(models.bakeLayer(ModelLayers.ELYTRA));
        this.previous = previous;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // If either check fails, the whole call goes to the previous layer unchanged, so its
        // normal elytra still appears.
        if (!chest.is(Items.ELYTRA) || !GlaidenCapeLayer.shows(player)) {
            previous.render(pose, buffer, light, player, limbSwing, limbSwingAmount, partialTicks,
                    ageInTicks, netHeadYaw, headPitch);
            return;
        }

        pose.pushPose();
        // Moves the wings 0.125 along z before posing; push and pop keep this offset out of later
        // layers.
        pose.translate(0.0F, 0.0F, 0.125F);
        // Copies the player model's current state so the wings match its pose before setupAnim
        // applies the animation inputs.
        this.getParentModel().copyPropertiesTo(this.model);
        this.model.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The foil buffer adds the enchantment glint when the chest stack has foil.
        VertexConsumer vc = ItemRenderer.getArmorFoilBuffer(buffer,
                RenderType.armorCutoutNoCull(GlaidenCapeLayer.TEXTURE), chest.hasFoil());
        this.model.renderToBuffer(pose, vc, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /** Installs the swap on the player renderer. Safe to call repeatedly (it only acts once). */
    public static void install(PlayerRenderer pr, EntityModelSet models) {
        List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers =
                GlaidenCapeLayer.layersOf(pr);
        // When no layer list is available, nothing is installed.
        if (layers == null) return;
        for (int i = 0; i < layers.size(); i++) {
            // Skipping a layer that is already this class means a repeated call does not wrap it
            // again.
            if (layers.get(i) instanceof ElytraLayer && !(layers.get(i) instanceof GlaidenElytraLayer)) {
                layers.set(i, new GlaidenElytraLayer(pr, models, layers.get(i)));
                return;
            }
        }
    }
}
