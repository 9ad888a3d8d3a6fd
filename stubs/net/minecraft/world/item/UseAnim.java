// Stand-in for Minecraft 1.21.1's UseAnim (host stub, not the game's code).
package net.minecraft.world.item;

/**
 * Only NONE here; the game also has EAT, DRINK, BOW and others.
 */
public enum UseAnim { NONE }
