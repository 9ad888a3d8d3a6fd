// Stand-in for Minecraft 1.21.1's SimpleContainer (host stub, not the game's code).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A fixed number of slots in a list; listeners hear of every change. */
public class SimpleContainer implements Container {
    private final int size;
    /**
     * Unlike the game's NonNullList, this fixed-size list accepts null.
     */
    private final List<ItemStack> items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.size = size;
        ItemStack[] a = new ItemStack[size];
        Arrays.fill(a, ItemStack.EMPTY);
        this.items = Arrays.asList(a);
    }

    public void addListener(ContainerListener listener) { listeners.add(listener); }

    /** The slots themselves (writing here skips setItem and the listeners). */
    public List<ItemStack> getItems() { return items; }

    @Override public int getContainerSize() { return size; }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : items) if (!s.isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.EMPTY; }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack in = getItem(slot);
        if (in.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack out = in.split(count);
        if (in.isEmpty()) items.set(slot, ItemStack.EMPTY);
        setChanged();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack in = getItem(slot);
        if (in.isEmpty()) return ItemStack.EMPTY;
        items.set(slot, ItemStack.EMPTY);
        return in;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // With this stub's default limit of 64, a stack of 99 is cut to 64 here, where the game
        // would keep it whole.
        int max = getMaxStackSize(stack);
        if (!stack.isEmpty() && stack.getCount() > max) stack.setCount(max);
        setChanged();
    }

    @Override
    public void setChanged() {
        for (ContainerListener l : new ArrayList<>(listeners)) l.containerChanged(this);
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.EMPTY);
        setChanged();
    }

    @Override
    public String toString() { return items.toString(); }
}
