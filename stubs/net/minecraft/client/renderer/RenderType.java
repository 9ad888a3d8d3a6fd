// Stand-in for Minecraft 1.21.1's RenderType (host stub, not the game's code).
package net.minecraft.client.renderer;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** A named way of drawing, with its texture if any. */
public class RenderType {
    private final String name;
    @Nullable private final ResourceLocation texture;

    /**
     * Holds only a name and a texture; the game's render type also carries its vertex format,
     * shader and blend state.
     */
    protected RenderType(String name, @Nullable ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType entityCutout(ResourceLocation tex) { return new RenderType("entity_cutout", tex); }

    public static RenderType entityCutoutNoCull(ResourceLocation tex) { return new RenderType("entity_cutout_no_cull", tex); }

    public static RenderType entityTranslucent(ResourceLocation tex) { return new RenderType("entity_translucent", tex); }

    public static RenderType entityTranslucentCull(ResourceLocation tex) { return new RenderType("entity_translucent_cull", tex); }

    public static RenderType entitySolid(ResourceLocation tex) { return new RenderType("entity_solid", tex); }

    public static RenderType armorCutoutNoCull(ResourceLocation tex) { return new RenderType("armor_cutout_no_cull", tex); }

    public static RenderType text(ResourceLocation tex) { return new RenderType("text", tex); }

    public static RenderType gui() { return new RenderType("gui", null); }

    @Nullable
    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
