package solvitor.item;

import solvitor.page.PageData;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/**
 * Tooltip component carrying a typed sheet's page, so the client can draw
 * the page itself instead of a text-only summary.
 */
public record SheetTooltip(PageData page) implements TooltipComponent {
}
