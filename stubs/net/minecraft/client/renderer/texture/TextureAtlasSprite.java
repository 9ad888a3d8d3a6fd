// Stand-in for Minecraft 1.21.1's TextureAtlasSprite (host stub, not the game's code).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One image in an atlas. */
public class TextureAtlasSprite {
    /**
     * Holds no UV bounds or pixel contents, unlike Minecraft's sprite.
     */
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + name + " in " + atlasLocation + "}";
    }
}
