// Stand-in for Minecraft 1.21.1's ClientGamePacketListener (host stub, not the game's code).
package net.minecraft.network.protocol.game;

/** The client's handler of game packets; the host delivers packets directly, so it is only a type. */
public interface ClientGamePacketListener {
}
