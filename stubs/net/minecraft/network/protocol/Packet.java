// Stand-in for Minecraft 1.21.1's Packet (host stub, not the game's code).
package net.minecraft.network.protocol;

/**
 * A game packet for listener type T. In the host a packet is handed to its receiver directly
 * (see DESIGN "Sides and threads"); handle is a hook for packets that want one.
 */
public interface Packet<T> {
    default void handle(T listener) {}
}
