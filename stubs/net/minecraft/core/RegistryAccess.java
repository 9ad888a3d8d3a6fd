// Stand-in for Minecraft 1.21.1's RegistryAccess (host stub, not the game's code).
package net.minecraft.core;

/** The registries of a running world; the host's registries are global, so this adds nothing. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
