// Stand-in for Minecraft 1.21.1's BlockEntityRendererProvider (host stub, not the game's code).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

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
