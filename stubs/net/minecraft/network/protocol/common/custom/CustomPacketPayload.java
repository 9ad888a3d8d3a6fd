// Stand-in for Minecraft 1.21.1's CustomPacketPayload (host stub, not the game's code).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod payload; its Type names it for registration and sending. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
