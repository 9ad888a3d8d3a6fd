// Stand-in for Minecraft 1.21.1's ItemPropertyFunction (host stub, not the game's code).
package net.minecraft.client.renderer.item;

/**
 * Has no call method here, unlike Minecraft's, which computes a float for each stack.
 */
public interface ItemPropertyFunction {
}
