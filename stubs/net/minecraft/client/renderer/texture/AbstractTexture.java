// Stand-in for Minecraft 1.21.1's AbstractTexture (host stub, not the game's code).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

/** A texture with an id and filter flags; binding is a no-op. */
public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;
    protected boolean blur;
    protected boolean mipmap;
    /** Whether close() was called (the texture manager closes what it releases). */
    public boolean closed;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public int getId() {
        if (id == -1) id = TextureUtil.generateTextureId();
        return id;
    }

    public void releaseId() {
        if (id != -1) TextureUtil.releaseTextureId(id);
        id = -1;
    }

    public void load(ResourceManager manager) throws IOException {
    }

    public void bind() {
        getId();
    }

    @Override
    public void close() {
        releaseId();
        closed = true;
    }
}
