/*
 * A pile of sheets lying flat: a block entity holds the sheets, and the SHEETS state property
 * mirrors how many there are so that the hit box grows with the pile. lay() climbs past full
 * piles, places a new pile where none exists, and then pushes the sheet onto that pile's block
 * entity; updateHeight brings the state back in line with a count and removes the block at zero. A
 * pile stands only on a supporting surface or on a full pile, so piles stack into columns, and
 * when the support below fails the pile turns to air and onRemove drops every stored sheet.
 */
package solvitor.block;

import com.mojang.serialization.MapCodec;

import solvitor.client.ClientProxy;
import solvitor.init.ModBlocks;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.network.SheetTarget;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Sheets laid flat in a pile. Right click with a sheet lays it on top; a full
 * pile of 64 starts a new one above.
 */
public class SheetPileBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * The range starts at 1 because an empty pile is never a state: updateHeight removes the block
     * instead. Since SHAPES has 65 entries per facing, MAX_SHEETS must stay at 64 or below.
     */
    public static final IntegerProperty SHEETS = IntegerProperty.create("sheets", 1, SheetPileBlockEntity.MAX_SHEETS);
    /**
     * In pixels a pile is sheets * 16 * SHEET high, a quarter pixel per sheet, so 64 sheets fill
     * one whole block.
     */
    public static final float SHEET = 1f / 64f; // one sheet, in blocks

    // Shapes cached per facing and sheet count.
    private static final VoxelShape[][] SHAPES = new VoxelShape[4][65];

    public SheetPileBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(SHEETS, 1));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(SheetPileBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHEETS);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SheetPileBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state.getValue(FACING), state.getValue(SHEETS));
    }

    /** The pile's box for a facing and sheet count, at least a quarter pixel tall. */
    public static VoxelShape shape(Direction facing, int sheets) {
        // A horizontal facing gives an index from 0 to 3, which selects the first dimension of
        // SHAPES.
        int index = facing.get2DDataValue();
        VoxelShape shape = SHAPES[index][sheets];
        // Each box is built the first time it is asked for and reused after that.
        if (shape == null) {
            double body = 5.5607476234436035;
            double wall = 7.0;
            // For example, 10 sheets give 10 * 16 / 64 = 2.5 pixels, and 1 sheet gives exactly the
            // 0.25 minimum.
            double height = Math.max(0.25, sheets * 16.0 * SHEET);
            boolean facingZ = facing.getAxis() == Direction.Axis.Z; // the long axis follows the face
            // When facing north or south the box is about 11.1 pixels wide on X and 14 deep on Z.
            // An east or west facing swaps the two.
            double halfWidth = facingZ ? body : wall, halfDepth = facingZ ? wall : body;
            shape = Block.box(8 - halfWidth, 0, 8 - halfDepth,
                    8 + halfWidth, height, 8 + halfDepth);
            SHAPES[index][sheets] = shape;
        }
        return shape;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        // On another pile this one survives only when the pile below is full, so a column can grow
        // only through full piles. On anything else it needs centre support or a sturdy top face.
        return below.is(this)
                ? below.getValue(SHEETS) >= SheetPileBlockEntity.MAX_SHEETS
                : Block.canSupportCenter(level, pos.below(), Direction.UP)
                        || below.isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction,
            BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Survival is checked again only when the block below changes, and a failed check turns
        // the pile into air.
        return direction == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    /**
     * This does nothing when the block is no longer a sheet pile. A count of zero or less removes
     * the block, and a count above MAX_SHEETS is capped. The state is written, with flag 3 so
     * clients are updated, only when the value actually changes.
     */
    static void updateHeight(Level level, BlockPos pos, int sheets) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.SHEET_PILE.get())) return;
        if (sheets <= 0) {
            level.removeBlock(pos, false);
            return;
        }
        int clamped = Math.min(SheetPileBlockEntity.MAX_SHEETS, sheets);
        if (state.getValue(SHEETS) != clamped) {
            level.setBlock(pos, state.setValue(SHEETS, clamped), 3);
        }
    }

    /**
     * Lays one sheet of this stack onto the pile at the clicked position: full
     * piles are climbed past, and where there is no pile a fresh one is placed
     * above the clicked block if that cell is replaceable and supported. Takes
     * one item from the stack unless the player is in creative.
     */
    public static InteractionResult lay(Level level, @Nullable Player player, BlockPos clicked,
            Direction face, ItemStack stack) {
        BlockPos at = clicked;
        BlockState state = level.getBlockState(at);
        // For example, clicking a full pile that has a 30-sheet pile on top moves the target up to
        // that upper pile.
        while (state.is(ModBlocks.SHEET_PILE.get())
                && state.getValue(SHEETS) >= SheetPileBlockEntity.MAX_SHEETS) {
            at = at.above();
            state = level.getBlockState(at);
        }
        if (!state.is(ModBlocks.SHEET_PILE.get())) {
            // If no climbing happened, the clicked block is the ground and the new pile goes in
            // the cell above it. After a climb, at is already the cell above the topmost full
            // pile.
            if (at.equals(clicked)) at = clicked.above();
            state = level.getBlockState(at);
            if (!state.canBeReplaced()) return InteractionResult.FAIL;
            BlockState fresh = ModBlocks.SHEET_PILE.get().defaultBlockState()
                    .setValue(FACING, face);
            if (!fresh.canSurvive(level, at)) return InteractionResult.FAIL;
            // Only the server places the block. The client goes on so that it returns success and
            // shrinks its copy of the stack.
            if (!level.isClientSide) level.setBlock(at, fresh, 3);
        }
        // The sheet is pushed only on the server, and it goes into whichever block entity sits at
        // the target, whether it was already there or has just been placed.
        if (!level.isClientSide && level.getBlockEntity(at) instanceof SheetPileBlockEntity be) {
            be.push(stack);
            level.playSound(null, at, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.6f, 1.2f);
        }
        // With no player, for example a caller that is not a player, one item is always used up.
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Skipping the block's own interaction leaves the spray can's item behaviour to run.
        if (held.is(ModItems.SPRAY_CAN.get())) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (InkTools.isSheetOrPaper(held)) {
            // The pile's own facing is passed on, so any new pile started above matches the one
            // below.
            return lay(level, player, pos, state.getValue(FACING), held).consumesAction()
                    ? ItemInteractionResult.sidedSuccess(level.isClientSide)
                    : ItemInteractionResult.FAIL;
        }
        if (held.is(Items.SHEARS)) {
            // The scissors, pen and stamp screens open only on the client. Both sides report
            // success, so the server also treats the click as used.
            if (level.isClientSide) ClientProxy.openScissors(SheetTarget.pile(pos));
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (held.is(ModItems.PEN.get())) {
            if (level.isClientSide) ClientProxy.openPen(SheetTarget.pile(pos));
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // A stamp with a design but no ink only reports that it is dry.
        if (held.is(ModItems.STAMP.get()) && InkTools.stampDesign(held) != 0
                && InkTools.stampInk(held) == null) {
            if (!level.isClientSide) player.displayClientMessage(
                    Component.translatable("message.glaidens_typography.stamp.dry"), true);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (held.is(ModItems.STAMP.get()) && InkTools.stampDesign(held) != 0
                && InkTools.stampInk(held) != null) {
            if (level.isClientSide) ClientProxy.openStamp(SheetTarget.pile(pos));
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item goes on to useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof SheetPileBlockEntity be)) return InteractionResult.PASS;
        // A shift click pops the top sheet on the server and puts it in the main hand. If the pile
        // gives back nothing, nothing changes, but the click still counts as a success.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                ItemStack sheet = be.pop();
                if (!sheet.isEmpty()) {
                    player.setItemInHand(InteractionHand.MAIN_HAND, sheet);
                    level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.6f, 1.4f);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (level.isClientSide) {
            // A plain click opens the top sheet's page on the client only.
            ClientProxy.openSheet(SheetTarget.pageOf(be.top()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Sheets are dropped only when the block is replaced by a different block. When
        // updateHeight changes only SHEETS, the contents stay. Copies are dropped and then the
        // list is cleared, so nothing can be dropped a second time.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof SheetPileBlockEntity be) {
            for (ItemStack sheet : be.all()) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, sheet.copy());
            }
            be.all().clear();
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
