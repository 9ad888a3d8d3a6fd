// Stand-in for Minecraft 1.21.1's RenderShape (host stub, not the game's code).
package net.minecraft.world.level.block;

/**
 * The game also has INVISIBLE.
 */
public enum RenderShape { ENTITYBLOCK_ANIMATED, MODEL }
