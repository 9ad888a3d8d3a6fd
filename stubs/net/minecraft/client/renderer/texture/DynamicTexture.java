// Stand-in for Minecraft 1.21.1's DynamicTexture (host stub, not the game's code).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import javax.annotation.Nullable;

/** A texture keeping its pixels in a NativeImage; upload() is counted. */
public class DynamicTexture extends AbstractTexture {
    @Nullable private NativeImage pixels;
    public int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public void upload() {
        if (pixels == null) return;
        bind();
        // Counts the call; Minecraft's upload sends the pixels to the GPU texture.
        uploads++;
    }

    @Nullable
    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            releaseId();
            pixels = null;
        }
    }
}
