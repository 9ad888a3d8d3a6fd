// Stand-in for Minecraft 1.21.1's NativeImage (host stub, not the game's code).
package com.mojang.blaze3d.platform;

/**
 * A real pixel buffer held in an int array. Pixels are ints as the game packs them
 * (ABGR: alpha in the top byte, red in the low byte); the buffer stores them as given.
 */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        // Always zero-filled in this stub, whatever useCalloc says; Minecraft leaves the memory
        // uninitialised when it is false.
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        return y * width + x;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    /** A copy of all pixels, row by row. */
    public int[] getPixelsRGBA() {
        index(0, 0);
        return pixels.clone();
    }

    public void flipY() {
        index(0, 0);
        int[] row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int a = y * width, b = (height - 1 - y) * width;
            System.arraycopy(pixels, a, row, 0, width);
            System.arraycopy(pixels, b, pixels, a, width);
            System.arraycopy(row, 0, pixels, b, width);
        }
    }

    /** Recorded only; closes the image afterwards when asked to, as the game does. */
    public void upload(int level, int xOffset, int yOffset, int skipX, int skipY, int w, int h,
                       boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        // Sends nothing to the GPU in this stub, unlike Minecraft, which uploads the pixels to the
        // bound texture.
        index(0, 0);
        if (autoClose) close();
    }

    /** Reads back the bound texture: the stand-in renderer draws nothing, so the pixels stay as they are. */
    public void downloadTexture(int level, boolean opaque) {
        index(0, 0);
        if (opaque) for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
