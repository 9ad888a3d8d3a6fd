// Stand-in for Minecraft 1.21.1's ClientTooltipComponent (host stub, not the game's code).
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

/** One part of a tooltip as drawn. */
public interface ClientTooltipComponent {
    /** The drawn form of a tooltip image, from the factory registered for its class. */
    static ClientTooltipComponent create(TooltipComponent data) {
        return RegisterClientTooltipComponentFactoriesEvent.create(data);
    }

    int getHeight();

    int getWidth(Font font);

    default void renderImage(Font font, int x, int y, GuiGraphics g) {
    }
}
