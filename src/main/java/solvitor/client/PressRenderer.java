/*
 * Animates a printing press's screw and handle as two standalone baked models, turned to the
 * block's facing. The press amount comes from PrintingPressScreen.liveBar when it is not negative;
 * otherwise it is the block entity's interpolated pressAmount. The screw sinks by amount * 4.5
 * pixels, and the handle turns by amount * 180 degrees about a vertical axis at pixel (8, 8.5).
 */
package solvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import solvitor.block.FacingEntityBlock;
import solvitor.block.PrintingPressBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public class PressRenderer implements BlockEntityRenderer<PrintingPressBlockEntity> {

    public static final ResourceLocation SCREW = ResourceLocation.fromNamespaceAndPath(
            "glaidens_typography", "block/printing_press_screw");
    public static final ResourceLocation HANDLE = ResourceLocation.fromNamespaceAndPath(
            "glaidens_typography", "block/printing_press_handle");

    private static final float TRAVEL = 4.5F;
    private static final float TURN = 180F;

    /**
     * Pixel coordinates of the screw axis; dividing by 16 gives block units.
     */
    private static final float AXIS_X = 8F, AXIS_Z = 8.5F;

    public PressRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(PrintingPressBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        float live = PrintingPressScreen.liveBar(be.getBlockPos());
        float amount = live >= 0 ? live : be.pressAmount(partialTick);
        Direction facing = be.getBlockState().getValue(FacingEntityBlock.FACING);

        pose.pushPose();
        pose.translate(0.5D, 0.0D, 0.5D);
        // Rotates about the block centre: south, with toYRot 0, gives -180 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(-((facing.toYRot() + 180F) % 360F)));
        pose.translate(-0.5D, 0.0D, -0.5D);

        // Screw sinks as the press closes
        pose.pushPose();
        // At amount 1 the screw drops 4.5 / 16 = 0.28125 of a block.
        pose.translate(0.0F, -amount * TRAVEL / 16F, 0.0F);
        draw(SCREW, pose, buffers, light, overlay);
        pose.popPose();

        // Handle turns about the screw's axis
        pose.pushPose();
        pose.translate(AXIS_X / 16F, 0.0F, AXIS_Z / 16F);
        // At amount 0.5 the handle has turned 90 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(amount * TURN));
        pose.translate(-AXIS_X / 16F, 0.0F, -AXIS_Z / 16F);
        draw(HANDLE, pose, buffers, light, overlay);
        pose.popPose();

        pose.popPose();
    }

    private static void draw(ResourceLocation id, PoseStack pose, MultiBufferSource buffers,
                             int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        // Models are looked up by id as standalone models and drawn untinted on the cutout block
        // sheet with no block state.
        BakedModel model = mc.getModelManager().getModel(ModelResourceLocation.standalone(id));
        mc.getBlockRenderer().getModelRenderer().renderModel(
                pose.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()),
                null, model, 1F, 1F, 1F, light, overlay);
    }

}
