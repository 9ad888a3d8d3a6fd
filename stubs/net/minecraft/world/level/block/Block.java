// Stand-in for Minecraft 1.21.1's Block (host stub, not the game's code).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    @Nullable private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() { return simpleCodec(Block::new); }

    /** A shape from a box given in pixels (0..16). */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }

    /** Whether the face of the block at pos can hold something at its centre. */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction face) {
        BlockState s = level.getBlockState(pos);
        // Here one collision box must cover the 7..9 pixel square by itself; the game tests the
        // support shape, where several boxes may cover the square together.
        return BlockState.covers(s.getCollisionShape(level, pos), face, 7 / 16.0, 9 / 16.0);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    /**
     * Only returns state here; the game's version also spawns break particles and sends a
     * block-destroy game event.
     */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    public void destroy(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {}

    /** The block item registered for this block, or air. */
    @Override
    public Item asItem() {
        if (item == null) {
            for (Item i : BuiltInRegistries.ITEM) {
                if (i instanceof BlockItem bi && bi.getBlock() == this) { item = i; break; }
            }
        }
        return item == null ? Items.AIR : item;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    /** What the block drops when broken, from its getDrops with the block entity as loot parameter. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be,
            @Nullable Entity entity, ItemStack tool) {
        // Only the block entity reaches the loot parameters here; the tool, the breaking entity
        // and the position are ignored, unlike in the game.
        return state.getDrops(new LootParams.Builder().withOptionalParameter(LootContextParams.BLOCK_ENTITY, be));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be,
            @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel sl) {
            for (ItemStack s : getDrops(state, sl, pos, be, entity, tool)) popResource(level, pos, s);
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // There is no doTileDrops game rule check here, unlike in the game.
        if (!level.isClientSide && !stack.isEmpty())
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
