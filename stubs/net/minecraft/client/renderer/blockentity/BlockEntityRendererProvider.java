// Stand-in for Minecraft 1.21.1's BlockEntityRendererProvider (host stub, not the game's code).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * Empty here; the game's context carries the dispatchers, models and font.
     */
    class Context {
    }
}
