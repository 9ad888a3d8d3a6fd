// Stand-in for Minecraft 1.21.1's TooltipComponent (host stub, not the game's code).
package net.minecraft.world.inventory.tooltip;

/** Data for a picture in an item's tooltip; the client turns it into a ClientTooltipComponent. */
public interface TooltipComponent {
}
