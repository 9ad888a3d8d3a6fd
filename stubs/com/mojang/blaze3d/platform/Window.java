// Stand-in for Minecraft 1.21.1's Window (host stub, not the game's code).
package com.mojang.blaze3d.platform;

/** The game window: a size and a GUI scale, no real window. */
public final class Window {
    private int width;
    private int height;
    private double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        int w = (int) (width / guiScale);
        return width / guiScale > w ? w + 1 : w;
    }

    public int getGuiScaledHeight() {
        int h = (int) (height / guiScale);
        return height / guiScale > h ? h + 1 : h;
    }
}
