// Stand-in for Minecraft 1.21.1's RenderTarget (host stub, not the game's code).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.TextureUtil;

/** An offscreen target: ids only, drawing into it is a no-op. */
public abstract class RenderTarget {
    public final boolean useDepth;
    protected int colorTextureId;
    protected int depthBufferId;

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /**
     * Ignores the size and keeps any id once given in this stub, unlike Minecraft, which recreates
     * its GL buffers.
     */
    public void resize(int width, int height, boolean onOsx) {
        if (colorTextureId == 0) colorTextureId = TextureUtil.generateTextureId();
        if (useDepth && depthBufferId == 0) depthBufferId = TextureUtil.generateTextureId();
    }

    public void setClearColor(float r, float g, float b, float a) {
    }

    public void clear(boolean onOsx) {
    }

    public void bindWrite(boolean setViewport) {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }
}
