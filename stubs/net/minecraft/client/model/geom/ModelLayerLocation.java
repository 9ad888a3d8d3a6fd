// Stand-in for Minecraft 1.21.1's ModelLayerLocation (host stub, not the game's code).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
    public ResourceLocation getModel() {
        return model;
    }

    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
