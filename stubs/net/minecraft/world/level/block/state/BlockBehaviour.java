// Stand-in for Minecraft 1.21.1's BlockBehaviour (host stub, not the game's code).
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does; BlockState forwards to these with itself as the state. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    protected abstract MapCodec<? extends Block> codec();

    /** A codec of blocks made from plain properties. */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    public Properties properties() { return properties; }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {}

    /** Called on the server when the block at pos changes; removes the block entity when the block goes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos neighbourPos, boolean moved) {}

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level,
            BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return hasCollision ? state.getShape(level, pos, ctx) : Shapes.empty();
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }

    protected boolean canBeReplaced(BlockState state) { return properties.replaceable; }

    /** The stand-in for a block's loot table: the block's own item, if it has one. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        if (properties.noLootTable) return List.of();
        ItemStack self = new ItemStack(state.getBlock().asItem());
        return self.isEmpty() ? List.of() : List.of(self);
    }

    public static class Properties {
        boolean hasCollision = true, replaceable, isAir, noLootTable;

        public static Properties of() { return new Properties(); }

        public Properties strength(float both) { return this; }
        public Properties noOcclusion() { return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
    }
}
