// Stand-in for Minecraft 1.21.1's Entity (host stub, not the game's code).
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Anything in a level that is not a block: id, type, position and box, look, synced data,
 * tick, hurt, interaction, removal, the add packet and saving.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /** Shared flags: bit 1 is sneaking. */
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private float yRot, xRot;
    public float yRotO, xRotO;
    public int tickCount;
    public boolean noPhysics;
    private boolean invulnerable;
    private Vec3 deltaMovement = Vec3.ZERO;
    @Nullable private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Positioned before the synched data exists, as subclasses expect.
        setPos(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity --------------------------------------------------------------------------

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    /**
     * Builds a new DamageSources on every call; Minecraft's Entity hands back the level's shared
     * one.
     */
    public DamageSources damageSources() { return new DamageSources(); }

    // ---- synced data -------------------------------------------------------------------------

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {}

    protected boolean getSharedFlag(int bit) { return (entityData.get(DATA_SHARED_FLAGS_ID) & (1 << bit)) != 0; }

    protected void setSharedFlag(int bit, boolean on) {
        byte b = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (on ? b | (1 << bit) : b & ~(1 << bit)));
    }

    public boolean isShiftKeyDown() { return getSharedFlag(1); }
    public void setShiftKeyDown(boolean down) { setSharedFlag(1, down); }

    // ---- position, box and look ----------------------------------------------------------------

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    /** Moves the entity, with a box of its type's size there (subclasses with their own shape set theirs). */
    public void setPos(double x, double y, double z) {
        // Uses the type's size directly rather than makeBoundingBox, unlike Minecraft, so
        // overriding makeBoundingBox does not change the box set here.
        setPosRaw(x, y, z);
        setBoundingBox(sizedBox());
    }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPosRaw(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }

    /** The type's size standing at the position. */
    protected AABB makeBoundingBox() { return sizedBox(); }

    private AABB sizedBox() {
        double w = type.getWidth() / 2.0, h = type.getHeight();
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + h, position.z + w);
    }

    public float getEyeHeight() { return type.getEyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    /**
     * partialTick is ignored here, while Minecraft interpolates the eye between the previous and
     * current positions.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public float getPickRadius() { return 0; }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    /**
     * Clamps pitch to -90..90; Minecraft's setXRot stores any finite value without clamping.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }
    /**
     * Returns the body yaw here; Minecraft's base Entity returns 0.
     */
    public float getYHeadRot() { return yRot; }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() { return Direction.from2DDataValue(Mth.floor(yRot / 90.0 + 0.5) & 3); }

    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }

    /** What the entity looks at within {@code distance}: block outlines and other entities' boxes. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(partialTick);
        // fluids is ignored and the hit test is left to the level, while Minecraft's Entity.pick
        // clips against blocks only, with fluids when asked.
        return level.pick(this, eye, eye.add(getViewVector(partialTick).scale(distance)));
    }

    public static double getViewScale() { return 1.0; }

    public boolean shouldRenderAtSqrDistance(double distance) {
        double d = getBoundingBox().getSize() * 64.0 * getViewScale();
        return distance < d * d;
    }

    // ---- ticking ---------------------------------------------------------------------------------

    public void tick() { baseTick(); }

    public void baseTick() {
        // Only counts ticks; Minecraft's baseTick also handles fire, water, portals and falling
        // out of the world.
        tickCount++;
    }

    // ---- flags ----------------------------------------------------------------------------------

    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public void push(Entity entity) {}
    /**
     * Fixed to false here; in Minecraft this reads a synced flag.
     */
    public boolean isNoGravity() { return false; }
    public boolean isSpectator() { return false; }
    /**
     * Fixed to false here; Minecraft's isInvisible reads a shared flag bit.
     */
    public boolean isInvisible() { return false; }

    // ---- hurt and interaction -------------------------------------------------------------------

    public boolean isInvulnerableTo(DamageSource source) {
        // Leaves out Minecraft's tag checks: sources that bypass invulnerability, fire on
        // fire-immune entities and fall damage on immune types.
        return isRemoved() || invulnerable && !source.isCreativePlayer();
    }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean skipAttackInteraction(Entity attacker) { return false; }

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public InteractionResult interactAt(Player player, Vec3 hit, InteractionHand hand) { return InteractionResult.PASS; }

    @Nullable public ItemStack getPickResult() { return null; }

    // ---- removal -----------------------------------------------------------------------------------

    public void kill() { remove(RemovalReason.KILLED); }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Removes the entity and tells its level (which drops it and, on a server, tells the client). */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.onEntityRemoved(this);
    }

    /** Marks the entity removed without telling the level (the level is already removing it). */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public boolean isAlive() { return !isRemoved(); }

    // ---- drops, sounds and game events ---------------------------------------------------------------

    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        // The new item gets no pickup delay, unlike Minecraft, which sets its default delay before
        // adding it.
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity e = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(e);
        return e;
    }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Plays even for a silent entity; Minecraft skips the sound when isSilent is true.
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public void gameEvent(Holder<GameEvent> event, @Nullable Entity entity) { level.gameEvent(entity, event, position); }

    // ---- the add packet ------------------------------------------------------------------------------

    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    /** The client copy takes what the server's add packet carries. */
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        setId(packet.getId());
        setUUID(packet.getUUID());
        moveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
    }

    // ---- saving --------------------------------------------------------------------------------------

    /** Writes the entity with its type id; false for entities that are not kept (players, removed ones). */
    public boolean save(CompoundTag tag) {
        if (isRemoved() || !type.canSerialize()) return false;
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position and rotation go under X, Y, Z, YRot and XRot; Minecraft writes Pos and Rotation
        // lists instead, along with motion and other state.
        tag.putDouble("X", position.x);
        tag.putDouble("Y", position.y);
        tag.putDouble("Z", position.z);
        tag.putFloat("YRot", yRot);
        tag.putFloat("XRot", xRot);
        tag.putUUID("UUID", uuid);
        if (invulnerable) tag.putBoolean("Invulnerable", true);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("YRot"), tag.getFloat("XRot"));
        invulnerable = tag.getBoolean("Invulnerable");
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + position.x + ", " + position.y + ", " + position.z + "]";
    }

    /**
     * Only two reasons; Minecraft's enum also has reasons for unloading and changing dimension,
     * some of which keep the entity saved.
     */
    public enum RemovalReason { KILLED, DISCARDED }
}
