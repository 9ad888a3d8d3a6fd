// Stand-in for Minecraft 1.21.1's EntityRendererProvider (host stub, not the game's code).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * Carries only the model set and font; the game's context also holds the dispatchers, item
     * renderer and resource manager.
     */
    class Context {
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(EntityModelSet modelSet, Font font) {
            this.modelSet = modelSet;
            this.font = font;
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public Font getFont() {
            return font;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }
    }
}
