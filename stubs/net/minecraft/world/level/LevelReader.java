// Stand-in for Minecraft 1.21.1's LevelReader (host stub, not the game's code).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    /**
     * Always true in this stub, whereas the game answers whether pos is loaded.
     */
    default boolean isLoaded(BlockPos pos) { return true; }
}
