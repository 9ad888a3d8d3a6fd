/*
 * Lays out the printing press menu over a Container of PrintingPressBlockEntity.SLOTS slots and
 * the player's inventory and hotbar. The server builds it over the press's own container. The
 * client builds it over a blank SimpleContainer, using the position from the open-menu buffer, and
 * the contents then arrive by menu sync. Slot rules come from PrintingPressBlockEntity: accepts
 * and limit govern the supply slots, and the tray takes nothing. quickMoveStack moves stacks
 * between the press and the player by menu index.
 */
package solvitor.block;

import solvitor.init.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu slots are 0-4 supplies (forme, sheet, paper, ink, process inks), 5-8 tray, 9-35 inventory
 * and 36-44 hotbar. The first 9 match container indices, which quickMoveStack relies on.
 */
public class PressMenu extends AbstractContainerMenu {

    /** Supplies stand in a column left of their labels in PrintingPressScreen, 20 px apart. */
    public static final int SUPPLY_X = 97, SUPPLY_Y = 20;
    /** The tray sits in a row right of its label. */
    public static final int TRAY_X = 35, TRAY_Y = 128;
    /**
     * Top-left of the 3 × 9 inventory grid; the hotbar is placed relative to it.
     */
    public static final int INV_X = 35, INV_Y = 166;

    /**
     * The press position, used for the reach check and handed out through pos().
     */
    private final BlockPos pos;

    /** Client constructor. */
    public PressMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // On the client the slots fill from the server's menu sync.
        this(id, inv, new SimpleContainer(PrintingPressBlockEntity.SLOTS), buf.readBlockPos());
    }

    public PressMenu(int id, Inventory inv, Container items, BlockPos pos) {
        super(ModMenus.PRESS.get(), id);
        this.pos = pos;

        // Container indices 0 to OUT-1 are the supplies, one per row. Supply i sits at y 20 + 20i,
        // so the fifth (i = 4) is at y 100.
        for (int i = 0; i < PrintingPressBlockEntity.OUT; i++) {
            // A final copy of i, which the anonymous Slot can capture while the loop variable
            // keeps changing.
            int slot = i;
            addSlot(new Slot(items, slot, SUPPLY_X, SUPPLY_Y + i * 20) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return PrintingPressBlockEntity.accepts(slot, stack);
                }

                @Override
                public int getMaxStackSize() {
                    // Forme and sheet take one at a time.
                    return PrintingPressBlockEntity.limit(slot);
                }
            });
        }
        // Tray slots follow the supplies at container index OUT + i, in a single row 18 px apart.
        for (int i = 0; i < PrintingPressBlockEntity.OUT_SLOTS; i++) {
            addSlot(new Slot(items, PrintingPressBlockEntity.OUT + i, TRAY_X + i * 18, TRAY_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // The tray is output only: items can be taken out, but neither a click nor a
                    // shift-click can put one in.
                    return false;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int c = 0; c < 9; c++) {
                // In the player's Inventory, indices 9-35 are the main grid and 0-8 the hotbar.
                addSlot(new Slot(inv, 9 + row * 9 + c, INV_X + c * 18, INV_Y + row * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            // The hotbar sits 58 px below the inventory top, as the screen draws it.
            addSlot(new Slot(inv, c, INV_X + c * 18, INV_Y + 58));
        }
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open within 8 blocks of the block's centre (8² = 64).
        return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Press slots were added first, so any menu index below SLOTS is a press slot.
        int allIn = PrintingPressBlockEntity.SLOTS;
        if (index < allIn) {
            // Press slots empty into the player inventory, filled from the end.
            if (!moveItemStackTo(stack, allIn, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, PrintingPressBlockEntity.OUT, false)) {
            // Only the supply slots take items; each one's mayPlace and limit decide.
            return ItemStack.EMPTY;
        }
        // set(EMPTY) clears a fully moved slot, and setChanged marks a partly moved one; either
        // way the container records the change.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // A non-empty return makes the shift-click loop try again, and EMPTY ends it.
        return copy;
    }
}
