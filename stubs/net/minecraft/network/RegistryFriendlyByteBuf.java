// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf (host stub, not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;

/** A FriendlyByteBuf for registry-aware codecs; the host's codecs need no registries, so they are not kept. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * The game's class returns these from registryAccess().
     */
    public RegistryFriendlyByteBuf(ByteBuf source, @Nullable RegistryAccess registries) {
        super(source);
    }
}
