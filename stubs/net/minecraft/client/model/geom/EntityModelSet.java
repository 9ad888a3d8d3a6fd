// Stand-in for Minecraft 1.21.1's EntityModelSet (host stub, not the game's code).
package net.minecraft.client.model.geom;

/** Bakes model layers: the stand-in gives a fresh part tree for each. */
public class EntityModelSet {
    public static final EntityModelSet SHARED = new EntityModelSet();

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        // Gives an empty part for any layer; the game throws for one with no definition.
        return new ModelPart();
    }
}
