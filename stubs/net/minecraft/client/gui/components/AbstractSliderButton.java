// Stand-in for Minecraft 1.21.1's AbstractSliderButton (host stub, not the game's code).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A slider holding a value in 0..1: a click or drag sets it from the pointer (the knob is 8 px
 * wide, so the track runs from x + 4 to x + width - 4), Left/Right step it while focused. Each
 * change calls applyValue, then updateMessage.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    private void setValue(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        // Arrows move the value at once here, while the game first needs Enter or Space to let a
        // focused slider change.
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
            float step = keyCode == GLFW.GLFW_KEY_LEFT ? -1.0F : 1.0F;
            setValue(value + step / (width - 8));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Flat fills here, where the game draws track and handle sprites.
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int knob = getX() + (int) (value * (width - 8));
        g.fill(knob, getY(), knob + 8, getY() + height, 0xFFC0C0C0);
        var font = net.minecraft.client.Minecraft.getInstance().font;
        g.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
    }
}
