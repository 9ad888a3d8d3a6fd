/*
 * Renders a textured cloak on one named player as an extra layer of the player renderer. install
 * reads the renderer's layer list reflectively and adds one instance. render then runs with every
 * player draw. It returns early unless shows reports the cape on and the name matching, the player
 * is visible and no elytra is worn. The cloak geometry is the player model's own, pushed a little
 * back and tilted by walking speed.
 */
package solvitor.client.cape;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import solvitor.cape.GlaidenCape;

import java.lang.reflect.Field;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

/**
 * Draws the creator cape on its owner while the cape is enabled. Elytra take the cape's place, and
 * GlaidenElytraLayer draws them in the cape's texture.
 */
public class GlaidenCapeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * entitySolid draws this texture with no transparency.
     */
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("glaidens_typography", "textures/entity/glaiden_cape.png");

    public GlaidenCapeLayer(PlayerRenderer renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // Returning before pushPose leaves nothing on the pose stack to undo.
        if (!shows(player) || player.isInvisible() || player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)) {
            return;
        }
        pose.pushPose();
        // Moves the cloak 0.125 along z, off the back of the model.
        pose.translate(0.0F, 0.0F, 0.125F);
        // The cape hangs a little back from the shoulders and swings out further as the player walks.
        pose.mulPose(Axis.XP.rotationDegrees(6.0F + limbSwingAmount * 30.0F));
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        this.getParentModel().renderCloak(pose, buffer.getBuffer(RenderType.entitySolid(TEXTURE)), light,
                OverlayTexture.NO_OVERLAY);
        // Pairs with pushPose, so later layers draw from an unchanged pose.
        pose.popPose();
    }

    /** Adds the cape layer to the player renderer. Safe to call repeatedly (it only acts once). */
    public static void install(PlayerRenderer pr) {
        List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers = layersOf(pr);
        // With no layer list available, the renderer is left untouched.
        if (layers == null || layers.stream().anyMatch(l -> l instanceof GlaidenCapeLayer)) return;
        // Appended at the end, so the cape draws after the renderer's existing layers.
        layers.add(new GlaidenCapeLayer(pr));
    }

    /** Whether the cape is on and this is the one player it is rendered for. */
    public static boolean shows(AbstractClientPlayer player) {
        // String.equals compares the exact profile name, including case.
        return GlaidenCape.isEnabled() && GlaidenCape.OWNER.equals(player.getGameProfile().getName());
    }

    /**
     * The renderer's own layer list, which changes the renderer when changed, or null when it
     * can't be had. The list is protected in LivingEntityRenderer, so it is read reflectively.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layersOf(PlayerRenderer pr) {
        try {
            // The field is declared on LivingEntityRenderer, and getDeclaredField does not search
            // superclasses, so it must be looked up there rather than on PlayerRenderer.
            Field f = LivingEntityRenderer.class.getDeclaredField("layers");
            f.setAccessible(true);
            // The list is returned as is, not copied, so adding to it changes what the renderer
            // draws.
            return (List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>>) f.get(pr);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A missing field or refused access ends in null instead of an exception.
            return null;
        }
    }
}
