/*
 * Runs a sheet cutter whose server tick consumes one sheet or paper from the input slot every
 * PERIOD ticks and fills a 12-slot tray with the pieces that DieCutting.cut returns. The tick
 * first checks the input and the template, then counts progress, simulates the whole batch against
 * copies of the tray, and only then commits it. Mode, grid size, progress and state are plain
 * fields that press changes and that reach the open menu through data. Hoppers may feed only the
 * input slot and may pull only from the tray, through the bottom face.
 */
package solvitor.block;

import solvitor.init.ModBlockEntities;
import solvitor.init.ModItems;
import solvitor.item.SheetItem;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Die Cutter: 1 input (sheet/paper) + 1 optional template + a 12-slot output tray.
 * Three modes (0-2); mode 1 cuts by the shape of a cut template, the others also
 * use a cols×rows setting. Output only leaves from the bottom.
 */
public class DieCutterBlockEntity extends BlockEntity implements WorldlyContainer {

    /**
     * Container layout: slot 0 input, slot 1 template, slots 2..13 tray, 14 in total.
     */
    public static final int IN = 0, TEMPLATE = 1, OUT = 2, OUT_SLOTS = 12, SLOTS = 14;
    private static final int[] TOP_SIDES = {IN};
    /**
     * Filled by the static block below with slots 2..13, the whole tray, which only the bottom
     * face exposes.
     */
    private static final int[] BOTTOM = new int[OUT_SLOTS];
    static {
        for (int i = 0; i < OUT_SLOTS; i++) BOTTOM[i] = OUT + i;
    }

    /** Ticks per cut. */
    public static final int PERIOD = 20;
    /**
     * Upper bound for cols and rows, used by press and by loadAdditional.
     */
    public static final int MAX_GRID = 6;
    public static final int IDLE = 0, WORKING = 1, TRAY_FULL = 2, NEED_TEMPLATE = 3;

    /**
     * Shared by the GUI and the hopper faces, so both go through accepts.
     */
    private final SimpleContainer items = new SimpleContainer(SLOTS) {
        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return accepts(slot, stack);
        }
    };

    /** Cut mode 0-2; mode 1 needs a cut template. */
    private int mode = 0;
    private int cols = 2;
    private int rows = 2;
    /**
     * Counts ticks up to PERIOD and is not saved, so it starts again at 0 after a reload.
     */
    private int progress;
    /** State for screen feedback (synced). */
    private int state;

    /** Synced to the menu: 0 progress, 1 mode, 2 cols, 3 rows, 4 state. */
    public final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            // Index order matches the getters in DieCutterMenu, with 0 progress, 1 mode, 2 cols, 3
            // rows and any other index giving state.
            return switch (i) {
                case 0 -> progress;
                case 1 -> mode;
                case 2 -> cols;
                case 3 -> rows;
                default -> state;
            };
        }

        @Override
        public void set(int i, int v) {
            // Used on the client side when synced values arrive, and the default branch writes
            // state for any index outside 0..3.
            switch (i) {
                case 0 -> progress = v;
                case 1 -> mode = v;
                case 2 -> cols = v;
                case 3 -> rows = v;
                default -> state = v;
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    public DieCutterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DIE_CUTTER.get(), pos, state);
        // Marks the block entity dirty whenever a slot changes, so the inventory is saved.
        items.addListener(c -> setChanged());
    }

    public SimpleContainer items() {
        return items;
    }

    /**
     * The input takes typed sheets or plain paper, the template slot takes typed sheets only, and
     * every tray slot refuses placement.
     */
    public static boolean accepts(int slot, ItemStack stack) {
        return switch (slot) {
            case IN -> stack.is(ModItems.TYPED_SHEET.get()) || stack.is(Items.PAPER);
            case TEMPLATE -> stack.is(ModItems.TYPED_SHEET.get());
            default -> false;
        };
    }

    /** UI buttons. 0-2: mode; 10/11: cols -/+; 12/13: rows -/+. Each press restarts progress. */
    public void press(int id) {
        // Any id resets progress, even one that matches no button. At the limits the value stays
        // put, for example cols=1 pressed with id 10 gives max(1,0)=1.
        if (id >= 0 && id <= 2) mode = id;
        if (id == 10) cols = Math.max(1, cols - 1);
        if (id == 11) cols = Math.min(MAX_GRID, cols + 1);
        if (id == 12) rows = Math.max(1, rows - 1);
        if (id == 13) rows = Math.min(MAX_GRID, rows + 1);
        progress = 0;
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DieCutterBlockEntity be) {
        be.tick(level);
    }

    private void tick(Level level) {
        ItemStack sheet = items.getItem(IN);
        // An empty input clears progress and shows IDLE.
        if (sheet.isEmpty()) {
            progress = 0;
            state = IDLE;
            return;
        }
        ItemStack tpl = items.getItem(TEMPLATE);
        PageData template = tpl.isEmpty() ? null : SheetTarget.pageOf(tpl);
        // In template mode a missing template, or one whose page is not cut, stops work without
        // using up the sheet.
        if (mode == DieCutting.TEMPLATE && (template == null || !template.isCut())) {
            progress = 0;
            state = NEED_TEMPLATE;
            return;
        }
        state = WORKING;
        progress++;
        if (progress < PERIOD) return;
        // Progress is capped here, so a full tray makes every later tick retry the cut at once
        // instead of counting up again.
        progress = PERIOD; // hold until space is confirmed
        // Plain paper is cut as an empty page.
        PageData src = sheet.is(Items.PAPER) ? PageData.EMPTY : SheetTarget.pageOf(sheet);
        MinecraftServer server = level.getServer();
        // With no server, or when cut returns null, there are no pieces to make.
        List<List<Integer>> pieces = server == null ? null
                : DieCutting.cut(server, src, mode, cols, rows, template);
        List<ItemStack> results = new ArrayList<>();
        if (pieces == null) {
            // Nothing to cut — pass an unmodified copy through, sheet still consumed.
            results.add(sheet.copyWithCount(1));
        } else {
            // Each shape becomes one new typed sheet that carries the source page restricted to
            // that shape.
            for (List<Integer> shape : pieces) {
                ItemStack out = new ItemStack(ModItems.TYPED_SHEET.get());
                SheetItem.setPage(out, src.withShape(shape));
                results.add(out);
            }
        }
        // The whole batch must fit before anything is inserted, so a batch is never half
        // delivered.
        if (!fits(results)) {
            state = TRAY_FULL;
            return;
        }
        for (ItemStack r : results) {
            put(r);
        }
        // The tray stacks were grown in place and the input was shrunk in place, so this explicit
        // setChanged is needed for the listener to mark the entity dirty.
        sheet.shrink(1);
        items.setChanged();
        progress = 0;
        level.playSound(null, worldPosition, SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS,
                0.5f, 1.3f);
        level.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS,
                0.25f, 1.6f);
    }

    /**
     * Runs on copies of the tray, and the copies take in each result in turn, so later pieces
     * compete for the room that earlier pieces used.
     */
    private boolean fits(List<ItemStack> results) {
        ItemStack[] copy = new ItemStack[OUT_SLOTS];
        for (int i = 0; i < OUT_SLOTS; i++) copy[i] = items.getItem(OUT + i).copy();
        for (ItemStack r : results) {
            if (!merge(copy, r.copy())) return false;
        }
        return true;
    }

    /**
     * First tops up matching stacks that are not full, then puts what is left into the first empty
     * slot. With a result of 1 and a slot holding 63 of a matching item with max 64, the result
     * merges there and returns true. The copy placed in the empty slot always empties the stack,
     * so at most one empty slot is used.
     */
    private static boolean merge(ItemStack[] slots, ItemStack stack) {
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            if (!slots[i].isEmpty() && same(slots[i], stack)
                    && slots[i].getCount() < slots[i].getMaxStackSize()) {
                int m = Math.min(stack.getCount(), slots[i].getMaxStackSize() - slots[i].getCount());
                slots[i].grow(m);
                stack.shrink(m);
            }
        }
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack.copy();
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    /**
     * Does the same steps as merge, but on the live tray: the array holds the stored stacks, so
     * grow changes them directly, and only new stacks need setItem.
     */
    private void put(ItemStack stack) {
        ItemStack[] slots = new ItemStack[OUT_SLOTS];
        for (int i = 0; i < OUT_SLOTS; i++) slots[i] = items.getItem(OUT + i);
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            if (!slots[i].isEmpty() && same(slots[i], stack)
                    && slots[i].getCount() < slots[i].getMaxStackSize()) {
                int m = Math.min(stack.getCount(), slots[i].getMaxStackSize() - slots[i].getCount());
                slots[i].grow(m);
                stack.shrink(m);
            }
        }
        for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) {
                items.setItem(OUT + i, stack.copy());
                stack.setCount(0);
            }
        }
    }

    private static boolean same(ItemStack a, ItemStack b) {
        return ItemStack.isSameItemSameComponents(a, b);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items.getItems(), true, registries);
        tag.putInt("mode", mode);
        tag.putInt("cols", cols);
        tag.putInt("rows", rows);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // All slots are cleared first because loadAllItems only writes the slots present in the
        // tag.
        for (int i = 0; i < SLOTS; i++) items.getItems().set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items.getItems(), registries);
        // A missing mode reads as 0, and cols or rows default to 2 when absent. Values out of
        // range are clamped.
        mode = Math.max(0, Math.min(2, tag.getInt("mode")));
        cols = tag.contains("cols") ? Math.max(1, Math.min(MAX_GRID, tag.getInt("cols"))) : 2;
        rows = tag.contains("rows") ? Math.max(1, Math.min(MAX_GRID, tag.getInt("rows"))) : 2;
    }

    @Override
    public int[] getSlotsForFace(Direction face) {
        // Every face other than down exposes only the input slot.
        return face == Direction.DOWN ? BOTTOM : TOP_SIDES;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction face) {
        // Input only into the input slot; output leaves from the bottom.
        return slot == IN && accepts(IN, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) {
        // Only tray slots can be extracted, and they are reachable only from the bottom face.
        return slot >= OUT;
    }

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        return items.removeItem(slot, count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return items.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return accepts(slot, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        // A squared distance of 64 means a range of 8 blocks from the block's center.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        items.clearContent();
    }
}
