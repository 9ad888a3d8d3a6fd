/*
 * Block side of the composing case, with three single-item slots held by its block entity. Using a
 * fount, a forme or a non-poster cliche on it seats one item into the matching slot, but only if
 * that slot is empty. Shift-using it with an empty hand takes items back out one per click. A
 * plain click opens the client panel once fount and forme are both seated. Breaking the block or
 * replacing it with a different one drops whatever is still seated.
 */
package solvitor.block;

import com.mojang.serialization.MapCodec;

import solvitor.client.ClientProxy;
import solvitor.init.ModItems;
import solvitor.init.ModSounds;
import solvitor.item.ClicheItem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The composing case: a floor box holding a fount, a forme and a cliche,
 * seated by item use. The panel opens once fount and forme are in.
 */
public class ComposingCaseBlock extends FacingEntityBlock {
    public ComposingCaseBlock(BlockBehaviour.Properties props) {
        // Hands the base class a shape that covers the full 16 by 16 footprint but only 14 of the
        // 16 pixels in height.
        super(props, Block.box(0, 0, 0, 16, 14, 16));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds this block from its properties through the same constructor.
        return simpleCodec(ComposingCaseBlock::new);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ComposingCaseBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // Without a case block entity at this position there is nothing to seat into, so the
        // default interaction goes ahead.
        if (!(level.getBlockEntity(pos) instanceof ComposingCaseBlockEntity be))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A slot takes an item only while it is empty; a second fount on a case that already holds
        // one falls through to the default interaction, with no swap.
        if (held.is(ModItems.TYPE_FOUNT.get()) && be.fount().isEmpty()) {
            // Only the server changes the slot and plays the sound; the client just returns a
            // success result, and the swap's sync carries the new contents back to it.
            // copyWithCount(1) seats exactly one item even from a larger stack.
            if (!level.isClientSide) {
                be.swapFount(held.copyWithCount(1));
                consumeOne(held, player);
                level.playSound(null, pos, ModSounds.TYPE_SET.get(), SoundSource.BLOCKS, 0.9f, 0.8f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (held.is(ModItems.FORME.get()) && be.forme().isEmpty()) {
            if (!level.isClientSide) {
                be.swapForme(held.copyWithCount(1));
                consumeOne(held, player);
                level.playSound(null, pos, ModSounds.TYPE_SET.get(), SoundSource.BLOCKS, 0.9f, 1.1f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Poster cliches are never seated in the case.
        if (held.is(ModItems.CLICHE.get()) && be.cliche().isEmpty()
                && !(ClicheItem.data(held) != null && ClicheItem.data(held).poster())) {
            // A cliche whose data is null also gets here, because the poster test only refuses
            // cliches whose data says poster.
            if (!level.isClientSide) {
                be.swapCliche(held.copyWithCount(1));
                consumeOne(held, player);
                level.playSound(null, pos, ModSounds.TYPE_SET.get(), SoundSource.BLOCKS, 0.9f, 0.7f);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Reached by a poster cliche, by any seatable item whose slot is full, and by any other
        // item.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ComposingCaseBlockEntity be))
            return InteractionResult.PASS;
        // Each shift-click removes one item in a fixed order: forme, then cliche, then fount. A
        // full case therefore needs three shift-clicks, and the fount comes out last. An empty
        // case returns PASS, so the click is not used up.
        if (player.isShiftKeyDown()) {
            if (be.forme().isEmpty() && be.fount().isEmpty() && be.cliche().isEmpty()) return InteractionResult.PASS;
            if (!level.isClientSide) {
                give(player, !be.forme().isEmpty() ? be.swapForme(ItemStack.EMPTY)
                        : (!be.cliche().isEmpty() ? be.swapCliche(ItemStack.EMPTY) : be.swapFount(ItemStack.EMPTY)));
                level.playSound(null, pos, ModSounds.TYPE_SET.get(), SoundSource.BLOCKS, 0.7f, 1.3f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The fount is checked first, so a case missing both reports no_fount, which builds the
        // key message.glaidens_typography.case.no_fount; the true flag shows it above the hotbar
        // rather than in chat.
        String missing = be.fount().isEmpty() ? "no_fount" : (be.forme().isEmpty() ? "no_forme" : null);
        if (missing != null) {
            if (!level.isClientSide)
                player.displayClientMessage(Component.translatable("message.glaidens_typography.case." + missing), true);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // A cliche is not required to open the panel. It is opened only on the client through
        // ClientProxy, while the server side just reports success.
        if (level.isClientSide) ClientProxy.openCase(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The block check means a change to another state of the same block keeps the contents;
        // only a different block triggers the drops. Each slot is swapped to EMPTY so the entity
        // holds nothing by the time super removes it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof ComposingCaseBlockEntity be) {
            dropAt(level, pos, be.swapForme(ItemStack.EMPTY));
            dropAt(level, pos, be.swapFount(ItemStack.EMPTY));
            dropAt(level, pos, be.swapCliche(ItemStack.EMPTY));
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
