/*
 * Keeps a pile of single sheets on the server, bottom first, and a smaller mirror of it on the
 * client: the count, one shape list per sheet and the top sheet. Every server-side edit (push,
 * pop, replaceTop) goes through changed(), which syncs clients and has SheetPileBlock update the
 * block height from the new size. getUpdateTag sends only the mirror fields, while saveAdditional
 * stores the full list. loadAdditional reads whichever keys are present, so it serves both save
 * data and sync packets, and each accessor picks the mirror or the list by the level's side.
 */
package solvitor.block;

import solvitor.init.ModBlockEntities;
import solvitor.network.SheetTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A stack of sheets, capped at 64. The client keeps only what the stack needs (the count, the sheet shapes to draw,
 * and the top sheet) and refreshes it on every sync.
 */
public class SheetPileBlockEntity extends SyncedBlockEntity {

    /**
     * full() compares count() against this cap; push itself adds a sheet without checking it.
     */
    public static final int MAX_SHEETS = 64;

    /**
     * Server-side contents, top sheet at the end; entries added through push or replaceTop hold
     * one item each.
     */
    private final List<ItemStack> sheets = new ArrayList<>();

    /**
     * Client mirror fields, filled only from a tag carrying "top_count"; until the first sync they
     * read as empty, 0 and no shapes.
     */
    private ItemStack clientTop = ItemStack.EMPTY;
    private int clientCount;
    private List<List<Integer>> clientShapes = List.of();

    public SheetPileBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHEET_PILE.get(), pos, state);
    }

    public int count() {
        // A client reads the synced count because the update tag carries no "sheets" key, so the
        // list stays empty there; with no level yet the list is used.
        return level != null && level.isClientSide ? this.clientCount : this.sheets.size();
    }

    public boolean full() {
        return count() >= MAX_SHEETS;
    }

    public ItemStack top() {
        if (level != null && level.isClientSide) {
            return this.clientTop;
        }
        return this.sheets.isEmpty() ? ItemStack.EMPTY : this.sheets.get(this.sheets.size() - 1);
    }

    /** The shape of the sheet at the given index, counted bottom-up. */
    public List<Integer> shape(int i) {
        if (level != null && level.isClientSide) {
            // An index past the end gives an empty list instead of failing, e.g. shape(3) on a
            // 3-sheet pile.
            return i < this.clientShapes.size() ? this.clientShapes.get(i) : List.of();
        }
        return i < this.sheets.size() ? SheetTarget.pageOf(this.sheets.get(i)).shape() : List.of();
    }

    public List<ItemStack> all() {
        // Returns the live list, not a copy; edits made through it skip changed(), so no sync and
        // no height update follow.
        return this.sheets;
    }

    public void push(ItemStack sheet) {
        // Stores one item of the given stack, so pushing from a stack of 5 adds a single sheet.
        this.sheets.add(sheet.copyWithCount(1));
        changed();
    }

    public ItemStack pop() {
        if (this.sheets.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack top = this.sheets.remove(this.sheets.size() - 1);
        changed();
        return top;
    }

    /** Replaces the top sheet with a single copy of the given one. */
    public void replaceTop(ItemStack sheet) {
        if (this.sheets.isEmpty()) {
            return;
        }
        // On an empty pile nothing is set and no sync is sent.
        this.sheets.set(this.sheets.size() - 1, sheet.copyWithCount(1));
        changed();
    }

    private void changed() {
        sync();
        if (level != null && !level.isClientSide) {
            // The height follows the list size after the edit, e.g. popping a 3-sheet pile passes
            // 2.
            SheetPileBlock.updateHeight(level, worldPosition, this.sheets.size());
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        ListTag list = new ListTag();
        for (ItemStack s : this.sheets) {
            list.add(s.save(lookup));
        }
        tag.put("sheets", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // Only a tag with "sheets" replaces the list, so a sync tag leaves it alone; empty stacks
        // are dropped while loading.
        if (tag.contains("sheets")) {
            this.sheets.clear();
            ListTag list = tag.getList("sheets", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = ItemStack.parseOptional(lookup, list.getCompound(i));
                if (!s.isEmpty()) {
                    this.sheets.add(s);
                }
            }
        }
        // "top_count" marks a sync tag; a missing "top" key means an empty top, which getStack
        // turns into EMPTY.
        if (tag.contains("top_count")) {
            this.clientCount = tag.getInt("top_count");
            List<List<Integer>> shapes = new ArrayList<>();
            ListTag sl = tag.getList("shapes", Tag.TAG_INT_ARRAY);
            for (int i = 0; i < sl.size(); i++) {
                shapes.add(Arrays.stream(sl.getIntArray(i)).boxed().toList());
            }
            this.clientShapes = shapes;
            this.clientTop = getStack(tag, "top", lookup);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        // Holds the number of sheets in the pile, not the count of the top stack.
        tag.putInt("top_count", this.sheets.size());
        ListTag shapes = new ListTag();
        for (ItemStack s : this.sheets) {
            shapes.add(new IntArrayTag(SheetTarget.pageOf(s).shape().stream().mapToInt(Integer::intValue).toArray()));
        }
        tag.put("shapes", shapes);
        // On the server top() is the last sheet; putStack writes nothing when the pile is empty.
        putStack(tag, "top", top(), lookup);
        return tag;
    }
}
