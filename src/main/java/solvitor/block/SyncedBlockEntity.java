package solvitor.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The common base of this mod's block entities: the server marks itself changed and pushes its state to clients,
 * which by default is the full saved data.
 */
public abstract class SyncedBlockEntity extends BlockEntity {

    protected SyncedBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Mark dirty and, on the server, send the current state to clients. */
    protected void sync() {
        // Marked changed first so the chunk is saved even when no level is set.
        setChanged();
        if (level != null && !level.isClientSide) {
            // Flag 3 notifies neighbours and sends the block to clients, which then pulls
            // getUpdatePacket().
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    protected static void putStack(CompoundTag tag, String key, ItemStack stack, HolderLookup.Provider lookup) {
        // An empty stack writes no key; getStack reads a missing key back as EMPTY.
        if (!stack.isEmpty()) {
            tag.put(key, stack.save(lookup));
        }
    }

    protected static ItemStack getStack(CompoundTag tag, String key, HolderLookup.Provider lookup) {
        return tag.contains(key) ? ItemStack.parseOptional(lookup, tag.getCompound(key)) : ItemStack.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        // By default the client receives the full saved data. Subclasses override this to send
        // less.
        saveAdditional(tag, lookup);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
