// Stand-in for Minecraft 1.21.1's AbstractButton (host stub, not the game's code).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A widget pressed by a left click, or by Enter or Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Unlike the game, no click sound plays before onPress.
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A flat fill here, where the game draws the button's sprite.
        g.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF3F3F3F);
        var font = net.minecraft.client.Minecraft.getInstance().font;
        g.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
