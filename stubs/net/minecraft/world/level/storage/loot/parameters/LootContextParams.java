// Stand-in for Minecraft 1.21.1's LootContextParams (host stub, not the game's code).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.level.block.entity.BlockEntity;

public final class LootContextParams {
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = new LootContextParam<>("block_entity");
}
