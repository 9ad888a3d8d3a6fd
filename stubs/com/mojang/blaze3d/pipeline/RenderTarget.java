// Stand-in for Minecraft 1.21.1's RenderTarget (host stub, not the game's code).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.TextureUtil;

/** An offscreen target: sizes and ids only, drawing into it is a no-op. */
public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    protected int colorTextureId;
    protected int depthBufferId;
    private final float[] clearColor = {1, 1, 1, 0};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean onOsx) {
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
        if (colorTextureId == 0) colorTextureId = TextureUtil.generateTextureId();
        if (useDepth && depthBufferId == 0) depthBufferId = TextureUtil.generateTextureId();
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    public void clear(boolean onOsx) {
    }

    public void bindWrite(boolean setViewport) {
    }

    public void unbindWrite() {
    }

    public void bindRead() {
    }

    public void unbindRead() {
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public int getDepthTextureId() {
        return depthBufferId;
    }

    public void destroyBuffers() {
        colorTextureId = 0;
        depthBufferId = 0;
    }
}
