// Stand-in for Minecraft 1.21.1's NativeImage (host stub, not the game's code).
package com.mojang.blaze3d.platform;

/**
 * A real pixel buffer held in an int array. Pixels are ints as the game packs them
 * (ABGR: alpha in the top byte, red in the low byte); the buffer stores them as given.
 */
public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;
    /** Times this image was uploaded (recorded, nothing is sent to a GPU). */
    public int uploads;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Format format() {
        return format;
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

    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int yy = y; yy < y + h; yy++) for (int xx = x; xx < x + w; xx++) setPixelRGBA(xx, yy, abgr);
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

    public void copyFrom(NativeImage other) {
        if (other.width != width || other.height != height) throw new IllegalArgumentException("Image size mismatch");
        index(0, 0);
        System.arraycopy(other.getPixelsRGBA(), 0, pixels, 0, pixels.length);
    }

    public void upload(int level, int xOffset, int yOffset, boolean autoClose) {
        upload(level, xOffset, yOffset, 0, 0, width, height, false, autoClose);
    }

    public void upload(int level, int xOffset, int yOffset, int skipX, int skipY, int w, int h,
                       boolean mipmap, boolean autoClose) {
        upload(level, xOffset, yOffset, skipX, skipY, w, h, false, false, mipmap, autoClose);
    }

    /** Recorded only; closes the image afterwards when asked to, as the game does. */
    public void upload(int level, int xOffset, int yOffset, int skipX, int skipY, int w, int h,
                       boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        index(0, 0);
        uploads++;
        if (autoClose) close();
    }

    /** Reads back the bound texture: the stand-in renderer draws nothing, so the pixels stay as they are. */
    public void downloadTexture(int level, boolean opaque) {
        index(0, 0);
        if (opaque) for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
    }

    public boolean isClosed() {
        return pixels == null;
    }

    @Override
    public void close() {
        pixels = null;
    }

    public enum Format {
        RGBA(4), RGB(3), LUMINANCE_ALPHA(2), LUMINANCE(1);

        private final int components;

        Format(int components) {
            this.components = components;
        }

        public int components() {
            return components;
        }
    }
}
