// Stand-in for Minecraft 1.21.1's BlockEntityRenderDispatcher (host stub, not the game's code).
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Makes (once) and hands out the registered renderer for a block entity's type. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    @Nullable
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        BlockEntityRendererProvider<?> provider = BlockEntityRenderers.providers().get(type);
        if (provider == null) return null;
        // Made on first use with an empty context; the game builds every renderer on resource
        // reload.
        return (BlockEntityRenderer<E>) renderers.computeIfAbsent(type, t -> provider.create(
                new BlockEntityRendererProvider.Context()));
    }
}
