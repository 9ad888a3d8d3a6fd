// Stand-in for Minecraft 1.21.1's BlockEntityRenderers (host stub, not the game's code).
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The block entity renderer providers registered through EntityRenderersEvent.RegisterRenderers. */
public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type,
                                                        BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers() {
        return PROVIDERS;
    }
}
