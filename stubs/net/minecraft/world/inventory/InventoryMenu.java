// Stand-in for Minecraft 1.21.1's InventoryMenu (host stub, not the game's code).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The menu a player has when nothing else is open (id 0): the 36 inventory slots and the off hand. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        // Only 37 slots: inventory 0 to 35 and off hand 36; Minecraft's also has crafting and
        // armour slots, with the inventory at 9 to 44.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) addSlot(new Slot(inventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND, 77, 62));
    }

    @Override public boolean stillValid(Player player) { return true; }

    /** Shift-click moves between the hotbar and the rest of the inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < 9 ? moveItemStackTo(stack, 9, 36, false) : moveItemStackTo(stack, 0, 9, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
