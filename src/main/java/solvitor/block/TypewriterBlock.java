/*
 * Block for a typewriter that faces a horizontal direction and carries a SHEET flag choosing
 * between two outlines. Right-click with a ribbon swaps it into the block entity; paper or a typed
 * sheet loads a page when none is in. With an empty hand, sneaking takes the sheet out and a plain
 * click opens the typing screen on the client. World changes happen on the server, while the
 * client only reports success. Removing the block drops the sheet and ribbon, and soundFor maps a
 * key result to the sound to play.
 */
package solvitor.block;

import com.mojang.serialization.MapCodec;

import solvitor.client.ClientProxy;
import solvitor.init.ModDataComponents;
import solvitor.init.ModItems;
import solvitor.init.ModSounds;
import solvitor.page.PageData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A typewriter. It takes a ribbon and a sheet (plain paper or a typed sheet); with a sheet loaded, right-click opens
 * the typing screen and sneak-click takes the sheet out.
 */
public class TypewriterBlock extends BaseEntityBlock {

    /**
     * Placement sets this to the opposite of the placer's facing, so the front faces them.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Selects whether the outline includes the upright paper box.
     */
    public static final BooleanProperty SHEET = BooleanProperty.create("sheet");

    /** One box around the whole machine. */
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 10, 14);

    // The machine's part boxes in pixels, facing north.
    private static final double[][] PARTS = {
        { 2.0,  0.0,  3.0, 14.0,  2.0, 13.0},
        { 3.0,  2.0,  8.0, 13.0,  8.0, 12.0},
        { 4.0,  2.0,  7.0, 13.0,  6.0,  8.0},
        { 4.0,  2.0,  6.0, 12.0,  5.0,  7.0},
        { 3.0,  2.0,  5.0, 13.0,  4.0,  6.0},
        { 3.0,  2.0,  4.0, 13.0,  3.0,  5.0},
        { 2.0,  8.0,  9.0, 14.0, 10.0, 11.0},
        {14.0,  6.0, 10.0, 15.0,  9.0, 11.0},
        {15.0,  6.0, 10.0, 16.0,  7.0, 11.0},
    };

    /** The loaded sheet, standing upright in the machine. */
    private static final double[] PAPER = {4.0, 7.0, 8.5, 12.0, 11.0, 9.5};

    /** Cached shapes per facing and sheet state. */
    private static final VoxelShape[][] SHAPES = new VoxelShape[4][2];

    /**
     * Builds each outline lazily the first time it is asked for and keeps it in SHAPES, indexed by
     * facing and by sheet flag (0 or 1).
     */
    private static VoxelShape shape(Direction facing, boolean sheet) {
        // get2DDataValue gives 0 to 3 for horizontal directions, matching the first dimension of
        // SHAPES.
        int f = facing.get2DDataValue(), k = sheet ? 1 : 0;
        if (SHAPES[f][k] == null) {
            VoxelShape s = Shapes.empty();
            for (double[] b : PARTS) {
                // Each part is laid out facing north and turned to the requested facing before the
                // union.
                s = Shapes.or(s, turned(b, facing));
            }
            if (sheet) {
                s = Shapes.or(s, turned(PAPER, facing));
            }
            // optimize merges the many boxes into a simpler equivalent shape before caching.
            SHAPES[f][k] = s.optimize();
        }
        return SHAPES[f][k];
    }

    /** A part box in pixels, turned to face {@code f}. */
    private static VoxelShape turned(double[] b, Direction f) {
        // Turns the north layout about the block centre; the base part {2,0,3,14,2,13} facing east
        // becomes box(3,0,2,13,2,14), and PAPER facing south spans x 4..12, z 6.5..7.5.
        double x0 = b[0], y0 = b[1], z0 = b[2], x1 = b[3], y1 = b[4], z1 = b[5];
        return switch (f) {
            case EAST -> Block.box(16 - z1, y0, x0, 16 - z0, y1, x1);
            case SOUTH -> Block.box(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case WEST -> Block.box(z0, y0, 16 - x1, z1, y1, 16 - x0);
            // NORTH uses the boxes unchanged; FACING only ever holds horizontal values.
            default -> Block.box(x0, y0, z0, x1, y1, z1);
        };
    }

    public TypewriterBlock(BlockBehaviour.Properties props) {
        super(props);
        // A fresh typewriter faces north with no sheet.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHEET, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(TypewriterBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, SHEET);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that maps the current facing onto its mirror
        // image.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shape(state.getValue(FACING), state.getValue(SHEET));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TypewriterBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof TypewriterBlockEntity be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // Put a ribbon in, giving back the one it replaces.
        if (held.is(ModItems.RIBBON.get())) {
            if (!level.isClientSide) {
                // swapRibbon hands back the ribbon that was in, which may be empty; only one item
                // of the held stack goes in.
                ItemStack old = be.swapRibbon(held.copyWithCount(1));
                held.consume(1, player);
                // The old ribbon goes to the inventory, or is dropped at the player when it does
                // not fit.
                if (!old.isEmpty() && !player.addItem(old)) {
                    player.drop(old, false);
                }
                level.playSound(null, pos, ModSounds.TYPEWRITER_PAPER.get(), SoundSource.BLOCKS, 0.6F, 1.4F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Load plain paper or a typed sheet, if no sheet is in yet.
        boolean paper = held.is(Items.PAPER);
        boolean typed = held.is(ModItems.TYPED_SHEET.get());
        // Reads as (neither paper nor typed) or a sheet already loaded; either way the click
        // passes, which lets the game fall back to useWithoutItem.
        if (!paper && !typed || be.hasSheet()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide) {
            // Plain paper, or a typed sheet without page data, loads an empty page; the data is
            // read before the held stack shrinks.
            PageData data = typed ? held.getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY) : PageData.EMPTY;
            held.consume(1, player);
            be.loadSheet(data);
            level.playSound(null, pos, ModSounds.TYPEWRITER_PAPER.get(), SoundSource.BLOCKS, 0.8F, 1.0F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof TypewriterBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // Sneak-click takes the sheet out.
        if (player.isShiftKeyDown()) {
            if (!be.hasSheet()) {
                return InteractionResult.PASS;
            }
            if (!level.isClientSide) {
                ItemStack sheet = be.takeSheet();
                if (!player.addItem(sheet)) {
                    player.drop(sheet, false);
                }
                level.playSound(null, pos, ModSounds.TYPEWRITER_PAPER.get(), SoundSource.BLOCKS, 0.8F, 1.2F);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Without a sheet there is nothing to type on.
        if (!be.hasSheet()) {
            // The message is sent from the server only, to avoid showing it twice.
            if (!level.isClientSide) {
                player.displayClientMessage(
                        Component.translatable("message.glaidens_typography.typewriter.no_sheet"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (level.isClientSide) {
            // The typing screen is opened on the client only; the server does nothing further for
            // this click.
            ClientProxy.openTypewriter(pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the block becomes a different block, so flipping SHEET or FACING
        // keeps them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof TypewriterBlockEntity be) {
            ItemStack sheet = be.takeSheet();
            if (!sheet.isEmpty()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), sheet);
            }
            // Swapping in EMPTY is how the ribbon is taken out of the block entity.
            ItemStack ribbon = be.swapRibbon(ItemStack.EMPTY);
            if (!ribbon.isEmpty()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), ribbon);
            }
        }
        // super runs after the contents are taken so the block entity is still there to read.
        super.onRemove(state, level, pos, newState, moved);
    }

    /** The sound for a key press result, or null for none. */
    @Nullable
    public static SoundEvent soundFor(KeyResult r) {
        // Key strikes without a ribbon or with a dry one still play the key sound; any result not
        // listed plays nothing.
        return switch (r) {
            case STRUCK, NO_RIBBON, RIBBON_DRY -> ModSounds.TYPEWRITER_KEY.get();
            case MOVED -> ModSounds.TYPEWRITER_SPACE.get();
            case RETURNED -> ModSounds.TYPEWRITER_RETURN.get();
            default -> null;
        };
    }

}
