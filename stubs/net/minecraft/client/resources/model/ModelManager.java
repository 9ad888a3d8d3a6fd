// Stand-in for Minecraft 1.21.1's ModelManager (host stub, not the game's code).
package net.minecraft.client.resources.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The baked models. Standalone models exist only when registered through
 * ModelEvent.RegisterAdditional; anything else asked for is the missing model.
 */
public class ModelManager {
    private static final Set<ModelResourceLocation> ADDITIONAL = new LinkedHashSet<>();
    private final BakedModel missing = new Baked(ModelResourceLocation.standalone(
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("builtin/missing")));

    /** Host: a model registered through ModelEvent.RegisterAdditional. */
    public static void registerAdditional(ModelResourceLocation id) {
        ADDITIONAL.add(id);
    }

    public BakedModel getModel(ModelResourceLocation id) {
        // Any non-standalone id gets a new model; Minecraft's manager gives the missing model for
        // ids it did not bake.
        return ADDITIONAL.contains(id) || !ModelResourceLocation.STANDALONE_VARIANT.equals(id.variant())
                ? new Baked(id) : missing;
    }

    public BakedModel getMissingModel() {
        return missing;
    }

    /** A stand-in baked model: its id. */
    public record Baked(ModelResourceLocation id) implements BakedModel {
    }
}
