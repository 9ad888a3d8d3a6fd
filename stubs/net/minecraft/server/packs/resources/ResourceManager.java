// Stand-in for Minecraft 1.21.1's ResourceManager (host stub, not the game's code).
package net.minecraft.server.packs.resources;

/** The game's resource packs; the host has none to offer. */
public interface ResourceManager {
}
