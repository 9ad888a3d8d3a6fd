// Stand-in for Minecraft 1.21.1's ItemRenderer (host stub, not the game's code).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public class ItemRenderer {
    /** The buffer for armour, with the glint when foiled (the stand-in has one buffer either way). */
    public static VertexConsumer getArmorFoilBuffer(MultiBufferSource buffers, RenderType type, boolean foil) {
        return buffers.getBuffer(type);
    }
}
