// Stand-in for Minecraft 1.21.1's TextureAtlas (host stub, not the game's code).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** An atlas of sprites, each made on first request. */
public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        // Makes a sprite for any name; Minecraft's atlas returns its missing sprite for unknown
        // names.
        return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(location, n));
    }
}
