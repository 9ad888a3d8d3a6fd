// Stand-in for Minecraft 1.21.1's Holder (host stub, not the game's code).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** A reference to a (possibly registered) value. */
public interface Holder<T> {
    T value();

    default boolean isBound() { return true; }

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
