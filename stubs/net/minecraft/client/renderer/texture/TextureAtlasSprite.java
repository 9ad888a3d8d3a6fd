// Stand-in for Minecraft 1.21.1's TextureAtlasSprite (host stub, not the game's code).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One image in an atlas; the stand-in spans the whole atlas. */
public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    public ResourceLocation atlasLocation() {
        return atlasLocation;
    }

    public ResourceLocation name() {
        return name;
    }

    public float getU0() { return 0; }

    public float getU1() { return 1; }

    public float getV0() { return 0; }

    public float getV1() { return 1; }

    public float getU(float u) { return u; }

    public float getV(float v) { return v; }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + name + " in " + atlasLocation + "}";
    }
}
