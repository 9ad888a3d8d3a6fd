// Stand-in for Minecraft 1.21.1's ModelLayers (host stub, not the game's code).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation ELYTRA = main("elytra");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }
}
