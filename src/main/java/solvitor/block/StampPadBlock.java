/*
 * Block for a stamp pad whose ink colour and remaining uses live in StampPadBlockEntity. Placing
 * the item copies its ink colour and its remaining durability into the entity, and breaking writes
 * them back onto the dropped item, so uses survive as item wear. Using a designed stamp takes one
 * use and gives the stamp fresh ink in the pad's colour; using a dye overwrites the colour and
 * fills the pad. State changes happen on the server only, while both sides report success.
 */
package solvitor.block;

import com.mojang.serialization.MapCodec;

import solvitor.init.ModItems;
import solvitor.init.ModSounds;
import solvitor.item.InkTools;
import solvitor.item.StampInk;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A stamp pad. Right-click with a stamp that has a design to ink it in the pad's colour (one use per inking, eight
 * impressions on the stamp); right-click with a dye to refill the pad in that colour.
 */
public class StampPadBlock extends BaseEntityBlock {

    /** A low, flat pad. */
    private static final VoxelShape SHAPE = Block.box(3.0, 0.0, 4.0, 13.0, 2.0, 12.0);

    public StampPadBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(StampPadBlock::new);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StampPadBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same low box serves every state, as the pad has no block properties.
        return SHAPE;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.getBlockEntity(pos) instanceof StampPadBlockEntity be) {
            // Remaining uses are max damage minus damage; with a max of 64 and damage 10 the pad
            // gets 54, and set() clamps the result to 0..MAX_USES.
            be.set(InkTools.inkColor(stack), stack.getMaxDamage() - stack.getDamageValue());
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the pad's block entity the click falls back to default handling.
        if (!(level.getBlockEntity(pos) instanceof StampPadBlockEntity pad)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // A stamp whose design is 0 counts as blank and is not inked here; it then misses the dye
        // test too and passes.
        if (held.is(ModItems.STAMP.get()) && InkTools.stampDesign(held) != 0) {
            if (!level.isClientSide) {
                // use() fails at 0 uses, and the stamp then keeps whatever ink it had.
                if (pad.use()) {
                    // The stamp's ink is replaced, not topped up: colour and charge count both
                    // reset to the pad's colour and full charges.
                    InkTools.setStampInk(held, new StampInk(pad.color(), StampInk.CHARGES));
                    level.playSound(null, pos, ModSounds.PRESS_INK.get(), SoundSource.BLOCKS, 0.7F, 1.2F);
                } else {
                    player.displayClientMessage(
                            Component.translatable("message.glaidens_typography.stamp_pad.dry"), true);
                }
            }
            // The stamp branch reports success on both sides even when the pad is dry.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        if (held.getItem() instanceof DyeItem dye) {
            if (!level.isClientSide) {
                // Any dye resets the pad to full uses and replaces the old colour, whatever was
                // left.
                pad.set(InkTools.inkForDye(dye.getDyeColor()), StampPadBlockEntity.MAX_USES);
                // Players with instabuild keep their dye.
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                level.playSound(null, pos, ModSounds.PRESS_INK.get(), SoundSource.BLOCKS, 0.7F, 0.9F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The block entity may be absent from the loot parameters; then the drop keeps the item's
        // default colour and no damage.
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);

        // A broken pad keeps its colour and its wear.
        ItemStack item = new ItemStack(ModItems.STAMP_PAD.get());
        if (be instanceof StampPadBlockEntity pad) {
            InkTools.setInkColor(item, pad.color());
            // The inverse of setPlacedBy: 54 uses on an item with max damage 64 gives damage 10.
            item.setDamageValue(item.getMaxDamage() - pad.uses());
        }
        // Exactly one pad drops whatever state it was in.
        return List.of(item);
    }
}
