package solvitor.image;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** An etched image: its size, pixel format and raw pixel data. */
public record StoredImage(int width, int height, byte format, byte[] data) {

    /** One bit per pixel, packed, most significant bit first. */
    public static final byte FORMAT_BITMAP = 0;
    /** One byte of grey per pixel. */
    public static final byte FORMAT_GREY_DOTS = 1;
    /** One byte of grey per pixel. */
    public static final byte FORMAT_GREY_GRAIN = 2;
    /** Four colour channels, one byte each per pixel. */
    public static final byte FORMAT_CMYK = 3;

    /**
     * Largest width or height that valid() accepts.
     */
    public static final int MAX_SIDE = 1024;
    /** Largest data length accepted when reading. */
    public static final int MAX_BYTES = 4 * 1024 * 1024;

    /**
     * Bits are rounded up to whole bytes: a 10×3 image is 30 pixels, and (30 + 7) / 8 = 4 bytes.
     */
    public static int bitmapBytes(int w, int h) {
        return (w * h + 7) / 8;
    }

    /**
     * Returns -1 for an unknown format. No array length matches -1, so valid() rejects the image.
     */
    public static int expectedBytes(byte format, int w, int h) {
        return switch (format) {
            case FORMAT_BITMAP -> bitmapBytes(w, h);
            case FORMAT_GREY_DOTS, FORMAT_GREY_GRAIN -> w * h;
            case FORMAT_CMYK -> w * h * 4;
            default -> -1;
        };
    }

    /** Whether this is a four-channel colour image. */
    public boolean isColour() {
        return format == FORMAT_CMYK;
    }

    /** One channel of a {@link #FORMAT_CMYK} image at a pixel, 0–1. */
    public float channel(int x, int y, int c) {
        // Channels are interleaved per pixel: at width 10, pixel (2, 1) channel 3 is at index (12
        // × 4) + 3 = 51.
        return (data[(y * width + x) * 4 + c] & 0xFF) / 255f;
    }

    public boolean isGrey() {
        return format == FORMAT_GREY_DOTS || format == FORMAT_GREY_GRAIN;
    }

    /** Whether the dimensions, format and data length agree. */
    public boolean valid() {
        return width > 0 && height > 0 && width <= MAX_SIDE && height <= MAX_SIDE
                && data.length == expectedBytes(format, width, height);
    }

    /** Pixel (x, y) in a {@link #FORMAT_BITMAP} image; (x, y) must be in range. */
    public boolean ink(int x, int y) {
        int i = y * width + x;
        // Pixel i is in byte i / 8 under mask 0x80 >> (i % 8). For example, pixel 9 is in byte 1
        // under mask 0x40.
        return (data[i >> 3] & (0x80 >> (i & 7))) != 0;
    }

    /** Pixel (x, y) in a grey format, 0–1. */
    public float grey(int x, int y) {
        return (data[y * width + x] & 0xFF) / 255f;
    }

    /**
     * Width and height go out as 16-bit values and are read back unsigned. Sides up to MAX_SIDE
     * therefore round-trip.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeShort(width);
        out.writeShort(height);
        out.writeByte(format);
        out.writeInt(data.length);
        out.write(data);
    }

    public static StoredImage read(DataInputStream in) throws IOException {
        int w = in.readUnsignedShort(), h = in.readUnsignedShort();
        byte f = in.readByte();
        int n = in.readInt();
        // The length is checked before allocating, so a corrupt header cannot request a huge
        // array. Dimensions are not checked here; callers use valid().
        if (n < 0 || n > MAX_BYTES) throw new IOException("image too large: " + n);
        byte[] data = new byte[n];
        in.readFully(data);
        return new StoredImage(w, h, f, data);
    }
}
