// Stand-in for Minecraft 1.21.1's Containers (host stub, not the game's code).
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Drops stacks into the world as item entities. */
public final class Containers {
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.getItem(i));
        }
    }

    /** The whole stack as one item entity at x, y, z (server only); the stack is left empty. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        // The game splits the stack into random-sized pieces with random offsets and motion.
        if (stack.isEmpty() || level.isClientSide) return;
        ItemEntity e = new ItemEntity(level, x, y, z, stack.copy());
        level.addFreshEntity(e);
        stack.setCount(0);
    }
}
