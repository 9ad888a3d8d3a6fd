// Stand-in for Minecraft 1.21.1's AbstractContainerMenu (host stub, not the game's code).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: slots over containers, the stack carried on the cursor and data ints. Clicks move
 * stacks as the game does (pick up, place, swap, shift-click through quickMoveStack). The server's
 * tick copies the server menu's slots, carried stack and data to the client menu of the same id.
 */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;
    private final List<ContainerData> data = new ArrayList<>();
    private final List<Integer> dataIndex = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract boolean stillValid(Player player);

    /** Shift-click on a slot: moves its stack elsewhere; returns the moved stack, or EMPTY to stop. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) { return false; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData d) {
        for (int i = 0; i < d.getCount(); i++) {
            data.add(d);
            dataIndex.add(i);
        }
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public void setData(int id, int value) {
        // An id outside the data slots is ignored here; Minecraft's lookup would throw.
        if (id >= 0 && id < data.size()) data.get(id).set(dataIndex.get(id), value);
    }

    /** Host-internal: the data slots' values, in order (for the client's copy of the menu). */
    public int[] hostDataValues() {
        int[] out = new int[data.size()];
        for (int i = 0; i < out.length; i++) out[i] = data.get(i).get(dataIndex.get(i));
        return out;
    }

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    /** The host's server tick sends the menu to the client, so there is nothing to push here. */
    public void broadcastChanges() {}

    /** Closing: a stack left on the cursor goes back to the player. */
    public void removed(Player player) {
        // Here the stack always goes back to the inventory; Minecraft drops it instead when the
        // player is dead or has disconnected.
        if (!carried.isEmpty() && !player.level().isClientSide) {
            player.getInventory().placeItemBackInInventory(carried);
        }
        carried = ItemStack.EMPTY;
    }

    /** A click on a slot (-999: outside the menu). */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        switch (type) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0 || slotId >= slots.size()) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> swap(slotId, button, player);
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == -999) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) carried = ItemStack.EMPTY;
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack in = slot.getItem();
        if (in.isEmpty()) {
            if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int n = button == 0 ? in.getCount() : (in.getCount() + 1) / 2;
                carried = slot.safeTake(n, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(in, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = in;
                    slot.setByPlayer(carried);
                    carried = old;
                }
            } else if (ItemStack.isSameItemSameComponents(in, carried)) {
                int n = Math.min(in.getCount(), carried.getMaxStackSize() - carried.getCount());
                if (n > 0) {
                    carried.grow(slot.safeTake(n, Integer.MAX_VALUE, player).getCount());
                }
            }
        }
        slot.setChanged();
    }

    /** Number keys over a slot: swaps it with that hotbar slot (40: the off hand). */
    private void swap(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Inventory inv = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack hot = inv.getItem(button);
        ItemStack in = slot.getItem();
        if (hot.isEmpty() && in.isEmpty()) return;
        if (!in.isEmpty() && !slot.mayPickup(player)) return;
        if (!hot.isEmpty() && !slot.mayPlace(hot)) return;
        // A hotbar stack bigger than the slot allows stops the swap here; Minecraft puts in as
        // much as fits and returns the rest to the inventory.
        if (!hot.isEmpty() && hot.getCount() > slot.getMaxStackSize(hot)) return;
        inv.setItem(button, in);
        slot.set(hot);
        inv.setChanged();
    }

    /** Moves the stack into slots start (incl.) to end (excl.), first onto matching stacks then into empty ones. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.getItem();
                if (!in.isEmpty() && ItemStack.isSameItemSameComponents(stack, in)) {
                    int max = slot.getMaxStackSize(in);
                    int n = Math.min(stack.getCount(), max - in.getCount());
                    if (n > 0) {
                        stack.shrink(n);
                        in.grow(n);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int n = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                slot.setByPlayer(stack.split(n));
                moved = true;
            }
        }
        return moved;
    }
}
