// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf (host stub, not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;

/** A FriendlyByteBuf that also carries the registries (may be null in the host). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    @Nullable private final RegistryAccess registries;

    public RegistryFriendlyByteBuf(ByteBuf source, @Nullable RegistryAccess registries) {
        super(source);
        this.registries = registries;
    }

    @Nullable public RegistryAccess registryAccess() { return registries; }
}
