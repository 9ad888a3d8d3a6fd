/*
 * Drives the etching table through item use and plain use, while EtchingTableBlockEntity holds the
 * plate. Using a metal plate on an empty table puts one plate on through swapPlate. Sneak-use
 * swaps EMPTY in and hands back whatever lay there. Plain use with a blank plate opens the
 * client-only etching screen through ClientProxy. Item use is tried first, and every case it
 * declines falls through to useWithoutItem. Breaking the table drops the plate at the block.
 */
package solvitor.block;

import com.mojang.serialization.MapCodec;

import solvitor.client.ClientProxy;
import solvitor.init.ModItems;
import solvitor.init.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The etching table: a metal plate goes on by item use, and with a blank plate on, use opens the
 * etching screen. Sneak-use takes the plate, or the cliche etched from it, back.
 */
public class EtchingTableBlock extends FacingEntityBlock {
    /** Whether a plate (blank or etched) lies on the table. */
    public static final BooleanProperty PLATE = BooleanProperty.create("plate");

    public EtchingTableBlock(BlockBehaviour.Properties props) {
        // The shape stops short of the top: 14 of 16 px high.
        super(props, Block.box(0, 0, 0, 16, 14, 16));
        // This builds on the default that FacingEntityBlock registered (FACING north) and adds
        // PLATE false. PLATE is already in the definition through createBlockStateDefinition.
        registerDefaultState(defaultBlockState().setValue(PLATE, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(EtchingTableBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // super adds FACING. Leaving this call out would drop the property that the parent's
        // default state and placement set.
        super.createBlockStateDefinition(builder);
        builder.add(PLATE);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EtchingTableBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level,
                                              BlockPos pos, Player player, InteractionHand hand,
                                              BlockHitResult hit) {
        // Only a plate on an empty table; anything else falls through to plain use.
        if (!(level.getBlockEntity(pos) instanceof EtchingTableBlockEntity be)
                || !held.is(ModItems.METAL_PLATE.get()) || !be.plate().isEmpty())
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) {
            // One plate is copied onto the table before consumeOne shrinks the held stack. From 4
            // held plates the table gets 1 and the hand keeps 3, or still 4 for a player with
            // infinite materials.
            be.swapPlate(held.copyWithCount(1));
            consumeOne(held, player);
            // With a null player the server sends the sound to everyone nearby, including the
            // user, since only the server plays it.
            level.playSound(null, pos, ModSounds.PLATE_IN.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
        }
        // A successful use on both sides also keeps the fall-through to useWithoutItem from
        // running.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof EtchingTableBlockEntity be))
            return InteractionResult.PASS;
        // Sneaking is checked before anything else, so a sneak-use never opens the screen.
        if (player.isShiftKeyDown()) {
            // An empty table has nothing to give, so the use passes.
            if (be.plate().isEmpty()) return InteractionResult.PASS;
            if (!level.isClientSide) {
                // Whatever swapPlate returns for EMPTY, blank plate or etched result, goes into
                // the inventory or drops at the player.
                give(player, be.swapPlate(ItemStack.EMPTY));
                level.playSound(null, pos, ModSounds.PLATE_OUT.get(), SoundSource.BLOCKS, 0.8f, 1.0f);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Only a blank plate can be etched; an etched one waits to be taken off.
        if (!be.hasBlankPlate()) return InteractionResult.PASS;
        // The screen is client-side. The server side only reports success.
        if (level.isClientSide) ClientProxy.openEtching(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only when the block itself changes, so PLATE toggling keeps the plate.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EtchingTableBlockEntity be)
            dropAt(level, pos, be.plate());
        // The plate is dropped before super removes the block entity that holds it.
        super.onRemove(state, level, pos, newState, moved);
    }
}
