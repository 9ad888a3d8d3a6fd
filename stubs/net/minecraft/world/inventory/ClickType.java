// Stand-in for Minecraft 1.21.1's ClickType (host stub, not the game's code).
package net.minecraft.world.inventory;

/**
 * Minecraft's ClickType also has CLONE, THROW, QUICK_CRAFT and PICKUP_ALL.
 */
public enum ClickType { PICKUP, QUICK_MOVE, SWAP }
