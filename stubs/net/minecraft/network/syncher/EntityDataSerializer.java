// Stand-in for Minecraft 1.21.1's EntityDataSerializer (host stub, not the game's code).
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** How a synced value is copied for the other side (values never share objects across sides). */
public interface EntityDataSerializer<T> {
    /**
     * Only copying is modeled here; the game's serializers also carry a stream codec.
     */
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) { return copier::apply; }

    static <T> EntityDataSerializer<T> immutable() { return v -> v; }
}
