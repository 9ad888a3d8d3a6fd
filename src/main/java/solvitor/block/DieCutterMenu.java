/*
 * Builds the die cutter screen's slots and reads the synced machine values for the screen to draw.
 * The server passes the block entity's inventory, its data and the block entity itself. The client
 * gets an empty 14-slot container, five data values and a null block entity, so button presses
 * only take effect on the server. Menu slots 0..13 follow the machine's slot numbers, slots 14..40
 * are the player's main inventory and slots 41..49 are the hotbar, which is the order
 * quickMoveStack depends on.
 */
package solvitor.block;

import solvitor.init.ModMenus;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class DieCutterMenu extends AbstractContainerMenu {

    public static final int IN_X = 8, IN_Y = 44;
    public static final int TPL_X = 8, TPL_Y = 74;
    public static final int TRAY_X = 98, TRAY_Y = 30;
    public static final int INV_X = 8, INV_Y = 124;
    public static final int WIDTH = 176, HEIGHT = 206;

    private final Container items;
    private final ContainerData data;
    private final BlockPos pos;
    @Nullable
    private final DieCutterBlockEntity be;

    /** Client constructor. */
    public DieCutterMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The position is the only thing read from the open-menu buffer. Items and data fill in
        // through normal menu syncing.
        this(id, inv, new SimpleContainer(DieCutterBlockEntity.SLOTS),
                new SimpleContainerData(5), buf.readBlockPos(), null);
    }

    public DieCutterMenu(int id, Inventory inv, Container items, ContainerData data,
                         BlockPos pos, @Nullable DieCutterBlockEntity be) {
        super(ModMenus.DIE_CUTTER.get(), id);
        this.items = items;
        this.data = data;
        this.pos = pos;
        this.be = be;

        addSlot(new Slot(items, DieCutterBlockEntity.IN, IN_X, IN_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return DieCutterBlockEntity.accepts(DieCutterBlockEntity.IN, stack);
            }
        });
        addSlot(new Slot(items, DieCutterBlockEntity.TEMPLATE, TPL_X, TPL_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return DieCutterBlockEntity.accepts(DieCutterBlockEntity.TEMPLATE, stack);
            }

            // Holds a single template.
            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean isActive() {
                // Hides the slot unless the synced mode (data index 1) equals DieCutting.TEMPLATE.
                return data.get(1) == DieCutting.TEMPLATE;
            }
        });
        for (int i = 0; i < DieCutterBlockEntity.OUT_SLOTS; i++) {
            // Lays the tray out as a 4-wide, 3-high grid. For example i=5 gives row 1, column 1,
            // at (116, 48).
            int r = i / 4;
            int c = i % 4;
            addSlot(new Slot(items, DieCutterBlockEntity.OUT + i, TRAY_X + c * 18, TRAY_Y + r * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int c = 0; c < 9; c++) {
                // Player inventory indices 9..35 form the three main rows.
                addSlot(new Slot(inv, 9 + row * 9 + c, INV_X + c * 18, INV_Y + row * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            // The hotbar (indices 0..8) sits 58 pixels below the top of the main inventory.
            addSlot(new Slot(inv, c, INV_X + c * 18, INV_Y + 58));
        }
        addDataSlots(data);
    }

    public BlockPos pos() {
        return pos;
    }

    public int progress() {
        return data.get(0);
    }

    public int mode() {
        return data.get(1);
    }

    public int cols() {
        return data.get(2);
    }

    public int rows() {
        return data.get(3);
    }

    public int state() {
        return data.get(4);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client be is null, so this just accepts the click and the server's own menu
        // applies it.
        if (be != null) {
            be.press(id);
        }
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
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
        int allIn = DieCutterBlockEntity.SLOTS;
        if (index < allIn) {
            // Machine slots are shift-moved into the player's inventory, filling from the end.
            if (!moveItemStackTo(stack, allIn, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, DieCutterBlockEntity.IN, DieCutterBlockEntity.TEMPLATE, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }
}
