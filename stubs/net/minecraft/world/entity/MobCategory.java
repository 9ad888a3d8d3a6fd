// Stand-in for Minecraft 1.21.1's MobCategory (host stub, not the game's code).
package net.minecraft.world.entity;

/**
 * Only MISC; Minecraft has further categories such as monsters and creatures.
 */
public enum MobCategory { MISC }
