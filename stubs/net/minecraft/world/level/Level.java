// Stand-in for Minecraft 1.21.1's Level (host stub, not the game's code).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One world: blocks in a map (stone below y 0, air elsewhere unless set), block entities,
 * entities by id, and the game time. ServerLevel and ClientLevel add each side's part.
 */
public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    /** Sounds played here, recorded as "sound-id @ x y z" (host-internal, for tests). */
    public final List<String> sounds = new ArrayList<>();
    /** Game events sent here, recorded by name (host-internal, for tests). */
    public final List<String> gameEvents = new ArrayList<>();

    protected Level(boolean clientSide) { this.isClientSide = clientSide; }

    @Override public boolean isClientSide() { return isClientSide; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    @Nullable public MinecraftServer getServer() { return null; }
    @Override public long getGameTime() { return gameTime; }
    /**
     * Every position counts as loaded; the game checks build height and whether the chunk is
     * loaded.
     */
    @Override public boolean isLoaded(BlockPos pos) { return true; }

    // ---- blocks --------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /**
     * Sets the block as the game does: on the server the old block's onRemove runs (dropping its
     * block entity when the block goes), a block entity is made for a new entity block or kept
     * with its new state, neighbours' shapes are updated, and flag 2 sends the change to clients.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        boolean moved = (flags & 64) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (old.hasBlockEntity() && (!old.is(state.getBlock()) || !state.hasBlockEntity())) removeBlockEntity(pos);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || !be.getType().isValid(state)) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if ((flags & 2) != 0 && (!isClientSide || (flags & 4) == 0)) sendBlockUpdated(pos, old, state, flags);
        if (!isClientSide && (flags & 1) != 0) {
            for (Direction d : Direction.values())
                getBlockState(pos.relative(d)).handleNeighborChanged(this, pos.relative(d), state.getBlock(), pos, false);
        }
        // Only direct shape updates run here, without the game's indirect shape updates or
        // comparator output updates.
        if (!isClientSide && (flags & 16) == 0 && depth > 0) updateNeighbourShapes(pos, state, flags & ~(32 | 1), depth - 1);
        return true;
    }

    /** Asks each neighbour to update its shape against the changed block; a neighbour turning into air is destroyed. */
    protected void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int depth) {
        for (Direction d : Direction.values()) {
            BlockPos np = pos.relative(d);
            BlockState n = getBlockState(np);
            BlockState updated = n.updateShape(d.getOpposite(), state, this, np, pos);
            if (updated == n) continue;
            if (updated.isAir()) destroyBlock(np, (flags & 32) == 0, null, depth);
            else setBlock(np, updated, flags & ~32, depth);
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (moved ? 64 : 0));
    }

    /** Breaks the block, dropping what getDrops gives when asked. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int depth) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        // No break particles, no BLOCK_DESTROY game event, and air always replaces the block, even
        // where the game would leave its fluid.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3, depth);
    }

    /** Tells clients about a changed block; the server overrides this. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Runs a block event on this side; the server also sends it to clients. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState s = getBlockState(pos);
        if (s.is(block)) s.triggerEvent(this, pos, id, param);
    }

    // ---- block entities ------------------------------------------------------------------

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        // Any block entity is stored, even where the block has none or its type is not valid for
        // the state; the game's chunk rejects those with a warning.
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Host-internal: every block entity, in the order they were added. */
    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    /** Runs each block entity's ticker from its block's getTicker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : blockEntities()) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- entities ------------------------------------------------------------------------

    @Nullable public Entity getEntity(int id) { return entities.get(id); }

    /** Host-internal: every entity in the level, players included. */
    public List<Entity> entities() { return new ArrayList<>(entities.values()); }

    public boolean addFreshEntity(Entity e) {
        // Always adds and returns true, replacing an entity with the same id; the game's server
        // refuses a duplicate UUID and posts a cancellable EntityJoinLevelEvent.
        entities.put(e.getId(), e);
        return true;
    }

    /** Host-internal: an entity was removed (Entity.remove); drops it from the level. */
    public void onEntityRemoved(Entity e) { entities.remove(e.getId()); }

    public abstract List<? extends Player> players();

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> !e.isSpectator());
    }

    /** Whether the box overlaps no block's collision shape. */
    public boolean noCollision(AABB box) {
        // Only cells the box touches are scanned, so a shape reaching out of a neighbouring cell,
        // such as a fence top, is missed; collidable entities and the world border are not checked
        // either.
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            for (AABB b : getBlockState(p).getCollisionShape(this, p).toAabbs())
                if (b.move(p).intersects(box)) return false;
        }
        return true;
    }

    public boolean noCollision(Entity e) { return noCollision(e.getBoundingBox()); }

    // ---- ray picks ---------------------------------------------------------------------------

    /** The first block outline the segment enters, or a miss at its end. */
    public BlockHitResult clip(Vec3 from, Vec3 to) {
        BlockHitResult best = null;
        // Outline shapes only; the game's clip takes a ClipContext choosing the shape and whether
        // fluids count.
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(from.x, from.y, from.z), BlockPos.containing(to.x, to.y, to.z))) {
            VoxelShape s = getBlockState(p).getShape(this, p);
            BlockHitResult h = s.isEmpty() ? null : s.clip(from, to, p);
            if (h != null && (best == null || from.distanceToSqr(h.getLocation()) < from.distanceToSqr(best.getLocation())))
                best = h;
        }
        if (best != null) return best;
        Vec3 d = to.subtract(from);
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to.x, to.y, to.z));
    }

    /**
     * Host-internal ray pick for Entity.pick: the nearest of the first block outline and the
     * entity boxes (other than {@code except}) along the segment.
     */
    public HitResult pick(@Nullable Entity except, Vec3 from, Vec3 to) {
        BlockHitResult block = clip(from, to);
        double best = block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : from.distanceToSqr(block.getLocation());
        HitResult hit = block;
        for (Entity e : entities.values()) {
            if (e == except || e.isSpectator() || !e.isPickable()) continue;
            AABB box = e.getBoundingBox().inflate(e.getPickRadius());
            Vec3 at = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (at != null && from.distanceToSqr(at) < best) {
                best = from.distanceToSqr(at);
                hit = new EntityHitResult(e, at);
            }
        }
        return hit;
    }

    // ---- sounds and events ---------------------------------------------------------------

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        // Only records a line: nothing is played or sent, and except, source, volume and pitch are
        // ignored.
        sounds.add(sound.getLocation() + " @ " + x + " " + y + " " + z);
    }

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * Does nothing and records nothing in sounds.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {}

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch, distanceDelay);
    }

    /**
     * Only records the name; no listener, such as a sculk sensor, hears it.
     */
    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, Vec3 pos) { gameEvents.add(event.value().name()); }

    public void gameEvent(@Nullable Entity entity, Holder<GameEvent> event, BlockPos pos) { gameEvent(entity, event, Vec3.atCenterOf(pos)); }
}
