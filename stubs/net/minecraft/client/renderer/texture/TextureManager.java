// Stand-in for Minecraft 1.21.1's TextureManager (host stub, not the game's code).
package net.minecraft.client.renderer.texture;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** The registered textures by id: register replaces (closing the old one), release removes and closes. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(ResourceLocation id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    @Nullable
    public AbstractTexture getTexture(ResourceLocation id) {
        // Unknown ids give null here; Minecraft's getTexture registers a new SimpleTexture for
        // them instead.
        return textures.get(id);
    }

    /** Host: every registered texture (read-only view). */
    public Map<ResourceLocation, AbstractTexture> textures() {
        return Collections.unmodifiableMap(textures);
    }
}
