// Stand-in for Minecraft 1.21.1's BakedModel (host stub, not the game's code).
package net.minecraft.client.resources.model;

/** A baked model; the stand-in knows only which model it is. */
public interface BakedModel {
}
