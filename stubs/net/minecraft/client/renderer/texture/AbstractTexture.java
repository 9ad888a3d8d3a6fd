// Stand-in for Minecraft 1.21.1's AbstractTexture (host stub, not the game's code).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

/** A texture with an id; binding is a no-op. */
public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public void setFilter(boolean blur, boolean mipmap) {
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

    /**
     * Only allocates an id; Minecraft's bind also binds the texture through OpenGL.
     */
    public void bind() {
        getId();
    }

    @Override
    public void close() {
        releaseId();
    }
}
