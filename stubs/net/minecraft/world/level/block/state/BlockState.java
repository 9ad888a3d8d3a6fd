// Stand-in for Minecraft 1.21.1's BlockState (host stub, not the game's code).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block with one value for each of its properties; there is one object per combination. */
public class BlockState {
    /** An empty world, for questions asked of a state alone (as the game asks them). */
    private static final BlockGetter NOWHERE = new BlockGetter() {
        @Override public BlockState getBlockState(BlockPos pos) { return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(); }
        @Override public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) { return null; }
    };

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }
    public Collection<Property<?>> getProperties() { return owner.getStateDefinition().getProperties(); }

    /** The values in the order the block declares its properties. */
    public Map<Property<?>, Comparable<?>> getValues() {
        Map<Property<?>, Comparable<?>> out = new LinkedHashMap<>();
        for (Property<?> p : getProperties()) out.put(p, values.get(p));
        return out;
    }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner + ", it is not an allowed value");
        if (values.get(p).equals(value)) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        return owner.getStateDefinition().state(next);
    }

    public boolean isAir() { return owner.properties().isAir; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public boolean canBeReplaced() { return owner.canBeReplaced(this); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.getShape(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return owner.getCollisionShape(this, level, pos, ctx);
    }

    /** Solid as the game counts it: a collision shape that is big or full height. */
    public boolean isSolid() {
        // The game skips this shape test for blocks with forceSolidOn or forceSolidOff, which this
        // stub's Properties lack.
        VoxelShape s = getCollisionShape(NOWHERE, BlockPos.ZERO);
        if (s.isEmpty()) return false;
        AABB b = s.bounds();
        return b.getSize() >= 0.7291666666666666 || b.getYsize() >= 1.0;
    }

    /** Whether the face's whole square is covered by one box of the shape that touches it. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // The game tests the support shape and lets several boxes cover the face together; here
        // one collision box must cover it alone, so two half boxes side by side, x 0..0.5 and
        // 0.5..1 at full height, make the top face not sturdy.
        return covers(getCollisionShape(level, pos), face, 0, 1);
    }

    /** Whether some box touching this face covers the square from lo to hi (block units) on it. */
    public static boolean covers(VoxelShape shape, Direction face, double lo, double hi) {
        Direction.Axis a = face.getAxis();
        double plane = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        for (AABB b : shape.toAabbs()) {
            boolean touches = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? b.max(a) >= plane - 1e-7 : b.min(a) <= plane + 1e-7;
            if (!touches) continue;
            boolean ok = true;
            for (Direction.Axis o : Direction.Axis.values())
                if (o != a && (b.min(o) > lo + 1e-7 || b.max(o) < hi - 1e-7)) ok = false;
            if (ok) return true;
        }
        return false;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public BlockState updateShape(Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return owner.updateShape(this, direction, neighbour, level, pos, neighbourPos);
    }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean moved) { owner.onPlace(this, level, pos, old, moved); }
    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) { owner.onRemove(this, level, pos, newState, moved); }
    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbour, BlockPos neighbourPos, boolean moved) {
        owner.neighborChanged(this, level, pos, neighbour, neighbourPos, moved);
    }
    public boolean triggerEvent(Level level, BlockPos pos, int id, int param) { return owner.triggerEvent(this, level, pos, id, param); }
    public List<ItemStack> getDrops(LootParams.Builder params) { return owner.getDrops(this, params); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("Block{" + owner + "}");
        if (!values.isEmpty()) {
            sb.append('[');
            getValues().forEach((p, v) -> sb.append(p.getName()).append('=').append(v).append(','));
            sb.setCharAt(sb.length() - 1, ']');
        }
        return sb.toString();
    }
}
