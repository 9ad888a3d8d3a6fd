// Stand-in for Minecraft 1.21.1's Packet (host stub, not the game's code).
package net.minecraft.network.protocol;

/** A game packet for listener type T. In the host a packet is handed to its receiver directly. */
public interface Packet<T> {
}
