// Stand-in for Minecraft 1.21.1's BlockEntityRenderer (host stub, not the game's code).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay);
}
