package solvitor.block;

import solvitor.init.ModBlockEntities;
import solvitor.page.Page;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What the pad holds: its ink colour and how many uses are left. Filling overwrites the old colour.
 */
public class StampPadBlockEntity extends SyncedBlockEntity {

    public static final int MAX_USES = 64;

    /**
     * Default ink, used for a new pad and for saved data without "color".
     */
    private int color = Page.INK_BLACK;
    private int uses = MAX_USES;

    public StampPadBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STAMP_PAD.get(), pos, state);
    }

    public int color() {
        return this.color;
    }

    public int uses() {
        return this.uses;
    }

    public void set(int color, int uses) {
        // Only the low 24 RGB bits are kept.
        this.color = color & 0xFFFFFF;
        // For example, 70 becomes 64 and -3 becomes 0.
        this.uses = Math.max(0, Math.min(MAX_USES, uses));
        sync();
    }

    /** Take one use from the pad; false if it is dry. */
    public boolean use() {
        if (this.uses <= 0) {
            return false;
        }
        this.uses--;
        sync();
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        tag.putInt("color", this.color);
        tag.putInt("uses", this.uses);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // Loaded values are taken as stored, without the masking and clamping done in set().
        this.color = tag.contains("color") ? tag.getInt("color") : Page.INK_BLACK;
        this.uses = tag.contains("uses") ? tag.getInt("uses") : MAX_USES;
        // Flag 8 asks the client to redraw the block at once.
        if (level != null && level.isClientSide) { // re-render the block with the new state
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 8);
        }
    }
}
