// Stand-in for Minecraft 1.21.1's TextureTarget (host stub, not the game's code).
package com.mojang.blaze3d.pipeline;

/** A render target of a given size. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(useDepth);
        resize(width, height, onOsx);
    }
}
