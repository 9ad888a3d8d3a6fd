// Stand-in for Minecraft 1.21.1's TooltipFlag (host stub, not the game's code).
package net.minecraft.world.item;

/**
 * Has only NORMAL, without the game's ADVANCED flag, isAdvanced or isCreative.
 */
public interface TooltipFlag {
    TooltipFlag NORMAL = new Default();

    record Default() implements TooltipFlag {}
}
