/*
 * Ties the die cutter block to its DieCutterBlockEntity. The block makes the entity and gives the
 * server a ticker that runs DieCutterBlockEntity.serverTick. Use opens a DieCutterMenu, and the
 * contents drop when the block is replaced. Facing, shape and rendering come from
 * FacingEntityBlock. The menu is built with the entity as both its container and its owner, along
 * with the entity's data and the position. The position also goes into the open-menu buffer for
 * the client.
 */
package solvitor.block;

import com.mojang.serialization.MapCodec;

import solvitor.init.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The die cutter: opens its menu and cuts on the server tick. */
public class DieCutterBlock extends FacingEntityBlock {
    public DieCutterBlock(BlockBehaviour.Properties props) {
        // A full 16 × 16 × 16 box, so the cutter's outline fills its whole block space.
        super(props, Block.box(0, 0, 0, 16, 16, 16));
    }

    /**
     * simpleCodec rebuilds the block from its Properties through the one-argument constructor.
     */
    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(DieCutterBlock::new); }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DieCutterBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Cutting happens on the server only; the client sees the results through the menu.
        return level.isClientSide ? null
                : createTickerHelper(type, ModBlockEntities.DIE_CUTTER.get(), DieCutterBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // With no die cutter entity at pos, no menu opens and the interaction passes on.
        if (!(level.getBlockEntity(pos) instanceof DieCutterBlockEntity be)) return InteractionResult.PASS;
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The position is sent so the client's menu can find the cutter.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new DieCutterMenu(id, inv, be, be.data, pos, be),
                            Component.translatable("block.glaidens_typography.die_cutter")),
                    buf -> buf.writeBlockPos(pos));
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server. The use is claimed
        // on both sides, even though only the server opens the menu.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the block itself changes, not on a state change such as facing.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof DieCutterBlockEntity be)
            Containers.dropContents(level, pos, be.items());
        // super runs after the drop because it removes the block entity; reversed, there would be
        // no entity left to read the items from.
        super.onRemove(state, level, pos, newState, moved);
    }
}
