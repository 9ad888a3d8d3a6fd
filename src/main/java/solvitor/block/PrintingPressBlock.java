/*
 * Defines the printing press block: its outline is eight boxes modelled facing north, rotated to
 * the block's FACING and cached once per direction. Its block entity is a
 * PrintingPressBlockEntity. Using an item on it either feeds the item into the entity's slots or,
 * when nothing goes in, opens a PressMenu over those slots. An item that no input slot accepts is
 * passed on untouched, and breaking or replacing the press with a different block drops what it
 * holds.
 */
package solvitor.block;

import com.mojang.serialization.MapCodec;

import solvitor.init.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The printing press: takes what fits its slots and opens its menu. */
public class PrintingPressBlock extends FacingEntityBlock {
    public PrintingPressBlock(BlockBehaviour.Properties props) {
        super(props, Block.box(0, 0, 0, 16, 16, 16));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(PrintingPressBlock::new); }

    /** The press's boxes for a press facing north; turned() rotates them to FACING. */
    private static final double[][] PARTS = {
        {1, 0, 3, 15, 2, 14},
        {1, 10, 4, 15, 12, 13},
        {14, 0, 7, 16, 12, 10},
        {0, 0, 7, 2, 12, 10},
        {7, 9, 7, 9, 16, 10},
        {1, 7, 4, 15, 9, 13},
        {7, 12, 11, 9, 14, 16},
        {6, 12, 6, 10, 14, 11},
    };

    /**
     * One cached shape per horizontal direction, indexed by get2DDataValue (0 to 3) and built the
     * first time that facing is asked for.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[4];

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        Direction f = state.getValue(FACING);
        int i = f.get2DDataValue();
        // Joins all PARTS into one shape and optimizes it, so later calls return the cached result
        // without rebuilding.
        if (SHAPES[i] == null) {
            VoxelShape s = Shapes.empty();
            for (double[] b : PARTS) s = Shapes.or(s, turned(b, f));
            SHAPES[i] = s.optimize();
        }
        return SHAPES[i];
    }

    /**
     * Coordinates are in sixteenths of a block and only x and z are turned. For EAST, the part
     * {14, 0, 7, 16, 12, 10} becomes box(6, 0, 14, 9, 12, 16).
     */
    private static VoxelShape turned(double[] b, Direction f) {
        double x0 = b[0], y0 = b[1], z0 = b[2], x1 = b[3], y1 = b[4], z1 = b[5];
        return switch (f) {
            case EAST -> Block.box(16 - z1, y0, x0, 16 - z0, y1, x1);
            case SOUTH -> Block.box(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case WEST -> Block.box(z0, y0, 16 - x1, z1, y1, 16 - x0);
            default -> Block.box(x0, y0, z0, x1, y1, z1);
        };
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PrintingPressBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // A sneaking player, or a block whose entity is not a press, gets the default interaction
        // instead.
        if (!(level.getBlockEntity(pos) instanceof PrintingPressBlockEntity be) || player.isShiftKeyDown())
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // An item no slot takes is left to its own use
        boolean fits = false;
        // accepts is static, so this checks every input slot below OUT without reading what the
        // press already holds.
        for (int i = 0; i < PrintingPressBlockEntity.OUT; i++) fits |= PrintingPressBlockEntity.accepts(i, held);
        if (!fits) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        if (!level.isClientSide) {
            // insert receives a copy and returns how many items it took; the held stack changes
            // only through shrink(n), and a player with infinite materials keeps the full stack.
            ItemStack copy = held.copy();
            int n = be.insert(copy);
            if (n > 0) {
                if (!player.hasInfiniteMaterials()) held.shrink(n);
                level.playSound(null, pos, ModSounds.TYPE_SET.get(), SoundSource.BLOCKS, 0.7f, 1f);
            } else open(be, player); // nothing went in: open the press instead
        }
        // Both sides report success, so the client acts on the click even though only the server
        // inserts items or opens the menu.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof PrintingPressBlockEntity be)) return InteractionResult.PASS;
        if (!level.isClientSide) open(be, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void open(PrintingPressBlockEntity be, Player player) {
        // Menus open only for server players; the buffer carries the press position so the client
        // side can build its menu for the same block.
        if (!(player instanceof ServerPlayer sp)) return;
        BlockPos pos = be.getBlockPos();
        sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new PressMenu(id, inv, be.items(), pos),
                        Component.translatable("block.glaidens_typography.printing_press")),
                buf -> buf.writeBlockPos(pos));
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Contents drop only when the block itself is replaced, not when only its state changes,
        // such as its facing.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PrintingPressBlockEntity be)
            Containers.dropContents(level, pos, be.items());
        super.onRemove(state, level, pos, newState, moved);
    }
}
