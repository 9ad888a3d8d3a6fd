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

    public long getWindow() {
        return 0L;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
    }

    /** Host: resize the window (the open screen is re-initialised by Minecraft.resizeDisplay). */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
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
