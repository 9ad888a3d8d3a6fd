package solvitor.item;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** A carved stamp's tooltip image: the design and the ink its face holds. */
public record StampTooltip(int imageId, int color, boolean inked) implements TooltipComponent {
}
