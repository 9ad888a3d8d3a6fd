// Stand-in for Minecraft 1.21.1's Renderable (host stub, not the game's code).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics g, int mouseX, int mouseY, float partialTick);
}
