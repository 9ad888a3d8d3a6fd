/*
 * Holds the plate for an etching table, saves it under the "plate" tag and pushes every change to
 * clients through sync(). swapPlate exchanges the held stack and, on the server, keeps the block's
 * PLATE property in step so the table shows whether a plate is present. etch swaps the plate for a
 * cliche made from the given design and records the game time. canEtchNow lets the next etch
 * through only after ETCH_COOLDOWN_TICKS have passed.
 */
package solvitor.block;

import solvitor.init.ModBlockEntities;
import solvitor.init.ModItems;
import solvitor.item.ClicheData;
import solvitor.item.ClicheItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** The etching table. Remembers the plate being worked on. */
public class EtchingTableBlockEntity extends SyncedBlockEntity {
    /** Ticks that must pass between two etches */
    public static final int ETCH_COOLDOWN_TICKS = 40;

    private ItemStack plate = ItemStack.EMPTY;
    /**
     * Halving Long.MIN_VALUE keeps gameTime - lastEtch from overflowing: at time 0 the gap is
     * about 4.6e18, well past 40, so a fresh table can etch at once.
     */
    private long lastEtch = Long.MIN_VALUE / 2;

    public EtchingTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ETCHING_TABLE.get(), pos, state);
    }

    public ItemStack plate() { return plate; }

    private void showPlate() {
        // Only the server writes the block state; clients receive it through flag 3.
        if (level == null || level.isClientSide) return;
        BlockState st = level.getBlockState(worldPosition);
        if (!st.hasProperty(EtchingTableBlock.PLATE)) return;
        boolean has = !plate.isEmpty();
        // Writes only when the flag differs, so swapping one plate for another causes no block
        // update.
        if (st.getValue(EtchingTableBlock.PLATE) != has)
            level.setBlock(worldPosition, st.setValue(EtchingTableBlock.PLATE, has), 3);
    }

    public boolean hasBlankPlate() { return plate.is(ModItems.METAL_PLATE.get()); }

    /** Returns the plate that was on the table */
    public ItemStack swapPlate(ItemStack s) {
        ItemStack old = plate;
        plate = s;
        sync();
        showPlate();
        return old;
    }

    /**
     * A table with no level can never etch.
     */
    public boolean canEtchNow() { return level != null && level.getGameTime() - lastEtch >= ETCH_COOLDOWN_TICKS; }

    /** Replaces the plate with a cliche of the given design and starts the cooldown */
    public void etch(ClicheData data) {
        if (level != null) lastEtch = level.getGameTime();
        plate = ClicheItem.of(data);
        sync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        putStack(tag, "plate", plate, lookup);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // lastEtch is not stored, so a table loaded from disk starts with no cooldown.
        plate = getStack(tag, "plate", lookup);
    }
}
