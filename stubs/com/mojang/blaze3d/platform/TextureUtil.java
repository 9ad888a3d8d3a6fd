// Stand-in for Minecraft 1.21.1's TextureUtil (host stub, not the game's code).
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

/** Texture ids are counted; preparing storage is a no-op. */
public final class TextureUtil {
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    /**
     * Counts up from 1 in this stub instead of asking OpenGL for a texture name.
     */
    public static int generateTextureId() {
        return NEXT.getAndIncrement();
    }

    public static void releaseTextureId(int id) {
    }

    public static void prepareImage(int id, int maxLevel, int width, int height) {
    }
}
