// Stand-in for Minecraft 1.21.1's BlockBehaviour (host stub, not the game's code).
package net.minecraft.world.level.block.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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

    /**
     * The block's loot table, data/<namespace>/loot_table/blocks/<path>.json on the class path: one
     * of each minecraft:item entry of its pools. A block with no table drops nothing.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return List.of();
        String table = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        InputStream in = BlockBehaviour.class.getClassLoader().getResourceAsStream(table);
        if (in == null) return List.of();
        List<ItemStack> drops = new ArrayList<>();
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Rolls, conditions and functions are never read, so chances, counts and explosion
            // checks have no effect, and the loot parameters go unused; the game evaluates the
            // whole table.
            for (JsonElement pool : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("pools"))
                for (JsonElement e : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!"minecraft:item".equals(entry.get("type").getAsString())) continue;
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
                    if (item != null) drops.add(new ItemStack(item));
                }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    public static class Properties {
        boolean hasCollision = true, replaceable, isAir;

        public static Properties of() { return new Properties(); }

        /**
         * Ignored in this stub; the game sets destroy time and explosion resistance from it.
         */
        public Properties strength(float both) { return this; }
        /**
         * Ignored in this stub; the game marks the block as not occluding its neighbours.
         */
        public Properties noOcclusion() { return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { isAir = true; return this; }
    }
}
