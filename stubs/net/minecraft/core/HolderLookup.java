// Stand-in for Minecraft 1.21.1's HolderLookup (host stub, not the game's code).
package net.minecraft.core;

/** Registry lookups; the stand-in registries are global, so a Provider carries nothing. */
public interface HolderLookup<T> {
    interface Provider {
    }
}
