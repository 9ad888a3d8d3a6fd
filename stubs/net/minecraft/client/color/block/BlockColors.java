// Stand-in for Minecraft 1.21.1's BlockColors (host stub, not the game's code).
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Tint handlers by block, as registered through RegisterColorHandlersEvent.Block. */
public class BlockColors {
    /** The client's one set (Minecraft.getBlockColors()). */
    public static final BlockColors SHARED = new BlockColors();
    /**
     * Starts empty; the game's set comes with the vanilla tints, such as grass and leaves, already
     * registered.
     */
    private final Map<Block, BlockColor> colors = new HashMap<>();

    public void register(BlockColor color, Block... blocks) {
        for (Block b : blocks) colors.put(b, color);
    }

    /** The tint, or -1 (untinted) when the block has no handler. */
    public int getColor(BlockState state, @Nullable BlockGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor c = colors.get(state.getBlock());
        return c == null ? -1 : c.getColor(state, level, pos, tintIndex);
    }
}
