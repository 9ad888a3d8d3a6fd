// Stand-in for Minecraft 1.21.1's ClientPacketListener (host stub, not the game's code).
package net.minecraft.client.multiplayer;

/** The client's connection to the integrated server (packets travel as queued tasks). */
public class ClientPacketListener {
}
