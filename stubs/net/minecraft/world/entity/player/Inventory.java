// Stand-in for Minecraft 1.21.1's Inventory (host stub, not the game's code).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar), 4 armour slots (36-39) and the off hand (40). */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    public final List<ItemStack> items = emptyList(INVENTORY_SIZE);
    public final List<ItemStack> armor = emptyList(4);
    public final List<ItemStack> offhand = emptyList(1);
    /** The selected hotbar slot (0-8). */
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> emptyList(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.EMPTY);
        return Arrays.asList(a);
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /**
     * Puts the stack in, first onto matching stacks (selected slot, off hand, then the rest),
     * then into free slots. What goes in is taken from {@code stack}; true when all of it went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] order = new int[INVENTORY_SIZE + 2];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
        for (int slot : order) {
            ItemStack in = getItem(slot);
            if (stack.isEmpty()) break;
            if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, stack)) {
                int room = Math.min(getMaxStackSize(in), in.getMaxStackSize()) - in.getCount();
                if (room > 0) {
                    int n = Math.min(room, stack.getCount());
                    in.grow(n);
                    stack.shrink(n);
                }
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            items.set(free, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
        }
        setChanged();
        // No infinite-materials case: Minecraft's add clears the leftover and returns true for
        // such a player.
        return stack.isEmpty();
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) player.drop(stack, false);
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < INVENTORY_SIZE) return items;
        if (slot < SLOT_OFFHAND) return armor;
        return offhand;
    }

    private int indexFor(int slot) {
        if (slot < INVENTORY_SIZE) return slot;
        if (slot < SLOT_OFFHAND) return slot - INVENTORY_SIZE;
        return 0;
    }

    @Override public int getContainerSize() { return INVENTORY_SIZE + 4 + 1; }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : listFor(slot).get(indexFor(slot));
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack in = getItem(slot);
        if (in.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack out = in.split(count);
        if (in.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack in = getItem(slot);
        if (!in.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return in;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) listFor(slot).set(indexFor(slot), stack);
    }

    /**
     * Empty here; Minecraft's counts each change.
     */
    @Override public void setChanged() {}
    /**
     * Always true here; Minecraft's refuses a removed player and one too far away.
     */
    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    /** Each non-empty slot as a compound with its "Slot" byte (armour from 100, off hand 150). */
    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            int n = i < INVENTORY_SIZE ? i : i < SLOT_OFFHAND ? 100 + i - INVENTORY_SIZE : 150;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) n);
            list.add(s.save(player.registryAccess(), t));
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int n = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.parseOptional(player.registryAccess(), t);
            if (n < INVENTORY_SIZE) setItem(n, s);
            else if (n >= 100 && n < 104) setItem(INVENTORY_SIZE + n - 100, s);
            else if (n == 150) setItem(SLOT_OFFHAND, s);
        }
    }
}
