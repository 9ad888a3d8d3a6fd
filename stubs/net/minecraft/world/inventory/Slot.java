// Stand-in for Minecraft 1.21.1's Slot (host stub, not the game's code).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a container index shown at x, y. */
public class Slot {
    private final int slot;
    public final Container container;
    /** The slot's index in its menu. */
    public int index;
    public final int x, y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() { return container.getItem(slot); }
    public boolean hasItem() { return !getItem().isEmpty(); }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) { set(stack); }

    public void setChanged() { container.setChanged(); }

    public boolean mayPlace(ItemStack stack) { return true; }

    public boolean mayPickup(Player player) { return true; }

    public boolean isActive() { return true; }

    public int getMaxStackSize() { return container.getMaxStackSize(); }

    public int getMaxStackSize(ItemStack stack) { return Math.min(getMaxStackSize(), stack.getMaxStackSize()); }

    public ItemStack remove(int count) { return container.removeItem(slot, count); }

    public void onTake(Player player, ItemStack stack) { setChanged(); }

    /** Takes up to {@code count} out for the player (nothing if it may not be picked up). */
    public ItemStack safeTake(int count, int max, Player player) {
        if (!mayPickup(player) || !hasItem()) return ItemStack.EMPTY;
        ItemStack taken = remove(Math.min(count, max));
        if (!taken.isEmpty()) onTake(player, taken);
        return taken;
    }

    /** Puts up to {@code count} of {@code stack} in; returns what is left of it. */
    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack in = getItem();
        int n = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - in.getCount());
        if (n <= 0) return stack;
        if (in.isEmpty()) set(stack.split(n));
        else if (ItemStack.isSameItemSameComponents(in, stack)) {
            stack.shrink(n);
            in.grow(n);
            set(in);
        }
        return stack;
    }
}
