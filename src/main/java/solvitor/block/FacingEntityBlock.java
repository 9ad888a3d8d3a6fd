/*
 * Gives its subclasses a horizontal FACING property, one fixed shape and model rendering. It also
 * provides three item helpers for their use handlers. A subclass passes its shape to the
 * constructor. A subclass that adds state properties must call super.createBlockStateDefinition so
 * that FACING stays defined. Placement turns the block toward the player, and rotation and
 * mirroring turn FACING with the structure. The helpers take, give and drop stacks, so callers
 * need not check for infinite materials, full inventories or empty stacks themselves.
 */
package solvitor.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A machine block that faces the player who placed it, with one fixed shape and the item helpers
 * its subclasses share. Block events still reach the block entity through BaseEntityBlock.
 */
public abstract class FacingEntityBlock extends BaseEntityBlock {

    /**
     * The vanilla horizontal facing property, so only the four horizontal directions occur.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Returned by getShape for every state, so the box is not turned with FACING; only shapes that
     * are the same from all sides look right.
     */
    private final VoxelShape shape;

    protected FacingEntityBlock(BlockBehaviour.Properties props, VoxelShape shape) {
        super(props);
        this.shape = shape;
        // stateDefinition is built before this line runs, so FACING exists. Subclasses then set
        // their own properties on top of this default.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The machine faces the player: placing while facing north gives FACING south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        // For example, CLOCKWISE_90 turns a north-facing block east.
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is applied as the rotation it amounts to for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shape;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock's default shape is INVISIBLE; MODEL makes the block model draw.
        return RenderShape.MODEL;
    }

    /** Takes one item from the stack, unless the player has infinite materials. */
    protected static void consumeOne(ItemStack stack, Player player) {
        // The shrink is done in place, so callers must pass the held stack itself for the hand to
        // lose the item.
        if (!player.hasInfiniteMaterials()) stack.shrink(1);
    }

    /** Into the player's inventory, or dropped at the player when it is full. */
    protected static void give(Player player, ItemStack stack) {
        // addItem stores as much as it can and returns false when something is left; only that
        // remainder is dropped.
        if (!player.addItem(stack)) player.drop(stack, false);
    }

    /** Drops a non-empty stack at the block. */
    protected static void dropAt(Level level, BlockPos pos, ItemStack stack) {
        // Empty stacks are skipped, so no empty item entity is spawned.
        if (!stack.isEmpty()) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
    }
}
