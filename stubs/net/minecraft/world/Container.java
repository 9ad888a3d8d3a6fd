// Stand-in for Minecraft 1.21.1's Container (host stub, not the game's code).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    boolean isEmpty();
    ItemStack getItem(int slot);
    ItemStack removeItem(int slot, int count);
    ItemStack removeItemNoUpdate(int slot);
    void setItem(int slot, ItemStack stack);
    void setChanged();
    boolean stillValid(Player player);
    void clearContent();

    /**
     * The game's default is 99, so this stub caps stacks lower.
     */
    default int getMaxStackSize() { return 64; }

    default int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
}
