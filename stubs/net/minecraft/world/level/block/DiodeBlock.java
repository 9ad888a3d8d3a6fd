// Stand-in for Minecraft 1.21.1's DiodeBlock (host stub, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Repeaters and comparators; the host has none, but posters ask whether a block is one. */
public abstract class DiodeBlock extends HorizontalDirectionalBlock {
    protected DiodeBlock(BlockBehaviour.Properties properties) { super(properties); }

    public static boolean isDiode(BlockState state) { return state.getBlock() instanceof DiodeBlock; }
}
