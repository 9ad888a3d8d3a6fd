// Stand-in for Minecraft 1.21.1's TextureUtil (host stub, not the game's code).
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

/** Texture ids are counted; preparing storage is a no-op. */
public final class TextureUtil {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private TextureUtil() {
    }

    public static int generateTextureId() {
        return NEXT.getAndIncrement();
    }

    public static void releaseTextureId(int id) {
    }

    public static void prepareImage(int id, int width, int height) {
        prepareImage(id, 0, width, height);
    }

    public static void prepareImage(int id, int maxLevel, int width, int height) {
        prepareImage(NativeImage.Format.RGBA, id, maxLevel, width, height);
    }

    public static void prepareImage(NativeImage.Format format, int id, int maxLevel, int width, int height) {
    }
}
