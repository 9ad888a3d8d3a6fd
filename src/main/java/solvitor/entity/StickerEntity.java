package solvitor.entity;

import solvitor.client.ClientProxy;
import solvitor.init.ModEntities;
import solvitor.init.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * A sticker-shaped sheet stuck flat onto a block face or onto a {@link PosterEntity}.
 *
 * <p>It lies against the face it was stuck to, oriented by {@link #face()}, {@link #up()}
 * and {@link #angle()}. Once a second the server checks the block just behind it; if that
 * is air and no poster hangs there, the sticker falls off as a crumpled sheet item.
 */
public class StickerEntity extends Entity {

    /** Model units to world units. */
    public static final float SCALE = 0.004088785F;

    /** Per-player sticker angle, read when that player sticks a sheet. */
    public static final Map<UUID, Integer> AIM = new ConcurrentHashMap<>();

    /**
     * Synched so the client can size and draw the sticker from entity data alone.
     */
    private static final EntityDataAccessor<ItemStack> DATA_SHEET =
            SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.ITEM_STACK);
    /** The block face it is stuck to, as {@link Direction#get3DDataValue()}. */
    private static final EntityDataAccessor<Integer> DATA_FACE =
            SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.INT);
    /** The sheet's in-plane "up", as {@link Direction#get3DDataValue()}. */
    private static final EntityDataAccessor<Integer> DATA_UP =
            SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.INT);
    /** The sheet's own rotation in its plane, set at placement. */
    private static final EntityDataAccessor<Float> DATA_ANGLE =
            SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.FLOAT);

    /** Cached result of {@link #bounds()}; cleared when the sheet changes. */
    @Nullable
    private float[] bounds;

    /**
     * With noPhysics it is never pushed out of blocks, so it stays where it was stuck.
     */
    public StickerEntity(final EntityType<? extends StickerEntity> type, final Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * The in-plane "up" for a sticker on {@code face}: world up on a wall; on a floor the
     * direction the player is looking, on a ceiling its opposite.
     */
    public static Direction upOn(final Direction face, final Direction looking) {
        // On a wall "up" is world up, which never runs along a wall's normal.
        if (face.getAxis().isHorizontal()) {
            return Direction.UP;
        }
        // For example, looking NORTH gives up NORTH on a floor and SOUTH on a ceiling. stick
        // passes the player's horizontal direction, so "up" lies in the face's plane.
        return face == Direction.UP ? looking : looking.getOpposite();
    }

    /** Stick a sheet to the face you clicked. Returns the interaction result of the attempt. */
    public static InteractionResult stick(
            final Level level, final net.minecraft.world.entity.player.Player player,
            final net.minecraft.world.phys.Vec3 at, final Direction face, final ItemStack stack
    ) {
        final solvitor.page.PageData page =
                solvitor.network.SheetTarget.pageOf(stack);
        // Pages that are not stickers are left to other handling.
        if (!page.isSticker()) return InteractionResult.PASS;

        if (!level.isClientSide) {
            // Only the server spawns. Both sides still shrink the stack below.
            final StickerEntity e = new StickerEntity(ModEntities.STICKER.get(), level);
            // One sheet from the stack, whatever its count.
            final ItemStack one = stack.copyWithCount(1);
            e.entityData.set(DATA_SHEET, one);
            e.entityData.set(DATA_FACE, face.get3DDataValue());
            // "Up" on the surface follows the face and the player's heading (upOn).
            e.entityData.set(DATA_UP, upOn(face, player.getDirection()).get3DDataValue());
            // A player with no AIM entry sticks at angle 0.
            e.entityData.set(DATA_ANGLE, (float) AIM.getOrDefault(player.getUUID(), 0).intValue());
            // Sit proud of the hit surface, only along the face normal. The lift varies with
            // game time so stickers placed over one another don't share one depth and z-fight.
            final double lift = 0.002 + (level.getGameTime() % 64) * 0.00015;
            e.setPos(at.add(face.getStepX() * lift, face.getStepY() * lift, face.getStepZ() * lift));
            level.addFreshEntity(e);
            // With a null player the sound goes to everyone nearby, the placer included.
            level.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 0.4F, 1.6F);
        }
        // Players in instabuild mode keep the sheet.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    // --- the sheet, which is its whole identity ------------------------------------

    public net.minecraft.world.item.ItemStack sheet() {
        return this.entityData.get(DATA_SHEET);
    }

    public void replaceSheet(final ItemStack sheet) {
        // onSyncedDataUpdated then clears the cached bounds and rebuilds the box.
        this.entityData.set(DATA_SHEET, sheet);
    }

    public solvitor.page.PageData page() {
        return solvitor.network.SheetTarget.pageOf(this.sheet());
    }

    public Direction face() {
        return Direction.from3DDataValue(this.entityData.get(DATA_FACE));
    }

    public Direction up() {
        return Direction.from3DDataValue(this.entityData.get(DATA_UP));
    }

    public float angle() {
        return this.entityData.get(DATA_ANGLE);
    }

    /** {@code minX, minY, maxX, maxY} of the paper's bounding box, in model units. */
    public float[] bounds() {
        // Computed on first use from the sheet's mask and kept until the sheet changes.
        if (this.bounds == null) {
            this.bounds = solvitor.page.SheetShape.bounds(
                    solvitor.page.SheetShape.mask(this.page()));
        }
        return this.bounds;
    }

    // --- orientation: one basis for the stuck face ---------------------------------------

    /** {@code [right, up, normal]} as world vectors, with right = up × normal. */
    public static Vector3f[] basis(final Direction face, final Direction up) {
        // face and up must not be parallel, or the cross product gives a zero right vector.
        final Vector3f n = new Vector3f(face.getStepX(), face.getStepY(), face.getStepZ());
        final Vector3f u = new Vector3f(up.getStepX(), up.getStepY(), up.getStepZ());
        // u is copied first, because JOML's cross writes into the vector it is called on. For
        // example, face NORTH (0,0,-1) with up UP (0,1,0) gives right (-1,0,0): west, which is on
        // the right of someone looking south at the face.
        final Vector3f r = new Vector3f(u).cross(n);
        return new Vector3f[] { r, u, n };
    }

    // --- data plumbing ----------------------------------------------------------------

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        builder.define(DATA_SHEET, ItemStack.EMPTY);
        // NORTH with UP is a non-parallel pair, so basis works on the defaults.
        builder.define(DATA_FACE, Direction.NORTH.get3DDataValue());
        builder.define(DATA_UP, Direction.UP.get3DDataValue());
        builder.define(DATA_ANGLE, 0.0F);
    }

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The bounds derive from the sheet, so a new sheet invalidates them.
        if (DATA_SHEET.equals(key)) this.bounds = null;
        // Every key rebuilds the box, since the face decides the thin axis. The bounds are cleared
        // first, so a new sheet is measured afresh.
        this.setBoundingBox(this.makeBoundingBox());
    }

    /** A thin slab flush to the surface it stuck to, sized by the paper's footprint. */
    protected AABB makeBoundingBox() {
        final float[] b = this.bounds();
        // A square half-width of 0.6 × the paper's longest side, never below 0.05. For example, a
        // 100-unit side gives 100 × 0.004088785 × 0.6 ≈ 0.245.
        final float half = Math.max(0.05F, Math.max(b[2] - b[0], b[3] - b[1]) * SCALE * 0.6F);
        final Direction.Axis axis = this.face().getAxis();
        // 0.01 either side of the position along the face normal, 0.02 in all.
        final double hx = axis == Direction.Axis.X ? 0.01 : half;
        final double hy = axis == Direction.Axis.Y ? 0.01 : half;
        final double hz = axis == Direction.Axis.Z ? 0.01 : half;
        final net.minecraft.world.phys.Vec3 c = this.position();
        return new AABB(c.x - hx, c.y - hy, c.z - hz, c.x + hx, c.y + hy, c.z + hz);
    }

    @Override
    public void setPos(final double x, final double y, final double z) {
        super.setPos(x, y, z);
        // Entity's constructor positions the entity before its synched data exists.
        if (this.entityData != null) {
            this.setBoundingBox(this.makeBoundingBox());
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server checks support, once a second.
        if (this.level().isClientSide) return;
        // Runs on ticks that are a multiple of 20.
        if (this.tickCount % 20 == 0 && !this.supported()) {
            this.fallOff();
        }
    }

    /** Backed = the block just behind the sticker is not air, or a poster hangs there. */
    private boolean supported() {
        final Direction f = this.face();
        // 0.05 back along the normal is more than the largest lift (0.01145), so the point lands
        // behind the surface stuck to.
        final net.minecraft.world.phys.Vec3 behind = this.position().subtract(
                f.getStepX() * 0.05, f.getStepY() * 0.05, f.getStepZ() * 0.05);
        final net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(behind);
        // Open air still backs the sheet if a poster hangs there (a sticker stuck onto a poster).
        if (this.level().getBlockState(pos).isAir()) {
            // Inflated by 0.1, so a poster whose box only reaches the block's edge still counts.
            return !this.level().getEntitiesOfClass(PosterEntity.class, new AABB(pos).inflate(0.1)).isEmpty();
        }
        return true;
    }

    /** The sheet as a crumpled typed-sheet item. */
    private ItemStack crumpled() {
        // Kind 2 is the crumpled form of the page.
        final ItemStack s = new ItemStack(ModItems.TYPED_SHEET.get());
        solvitor.item.SheetItem.setPage(s, this.page().withKind(solvitor.page.PageData.CRUMPLED));
        return s;
    }

    private void fallOff() {
        this.spawnAtLocation(this.crumpled());
        this.discard();
    }

    // Pickable so the crosshair can find it.
    @Override
    public boolean isPickable() {
        return true;
    }

    /** Punch it off the wall: it drops as a crumpled sheet item, except for a creative-mode attacker. */
    @Override
    public boolean hurt(final net.minecraft.world.damagesource.DamageSource source, final float amount) {
        if (this.isInvulnerableTo(source)) return false;
        if (!this.level().isClientSide && this.isAlive()) {
            final Entity from = source.getEntity();
            // Damage with no entity, or from a non-player, drops the sheet too. Only a player in
            // instabuild mode gets nothing.
            if (!(from instanceof net.minecraft.world.entity.player.Player p) || !p.getAbilities().instabuild) {
                this.spawnAtLocation(this.crumpled());
            }
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.6F, 1.6F);
            this.discard();
        }
        // Returns true on both sides, so the hit counts as landed. The isAlive check above stops a
        // second drop.
        return true;
    }

    /**
     * A sticker sheet held while clicking an existing sticker sticks on top of it, at the
     * spot you hit, unless the player is sneaking.
     */
    @Override
    public InteractionResult interactAt(
            final net.minecraft.world.entity.player.Player player, final net.minecraft.world.phys.Vec3 hit, final InteractionHand hand
    ) {
        final ItemStack held = player.getItemInHand(hand);
        if (held.is(ModItems.TYPED_SHEET.get()) && !player.isShiftKeyDown()
                && solvitor.network.SheetTarget.pageOf(held).isSticker()) {
            // This uses this sticker's face, and stick lifts from this position, so the new
            // sticker sits on top of this one.
            return stick(this.level(), player, this.position().add(hit), this.face(), held);
        }
        return super.interactAt(player, hit, hand);
    }

    /**
     * Shift + empty main hand plucks it off into the hand as a crumpled sheet; an empty main
     * hand without shift opens the sheet on the client.
     */
    @Override
    public InteractionResult interact(
            final net.minecraft.world.entity.player.Player player, final InteractionHand hand
    ) {
        if (hand == InteractionHand.MAIN_HAND && player.isShiftKeyDown() && player.getItemInHand(hand).isEmpty()) {
            if (!this.level().isClientSide && this.isAlive()) {
                // Plucking puts the crumpled sheet straight into the empty hand instead of
                // dropping it.
                player.setItemInHand(hand, this.crumpled());
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.6F, 1.6F);
                this.discard();
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        // Without shift, an empty main hand reads the sheet on the client. The server returns PASS
        // for the same click.
        if (this.level().isClientSide && hand == InteractionHand.MAIN_HAND && player.getItemInHand(hand).isEmpty()) {
            ClientProxy.openSheet(this.page());
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public ItemStack getPickResult() {
        // Pick Block gives the sheet uncrumpled, unlike every drop.
        return this.sheet().copy();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(final double distance) {
        // 2304 is 48 squared and fixed. Unlike PosterEntity it ignores the view scale.
        return distance < 2304.0;
    }

    // --- persistence ----------------------------------------------------------------

    @Override
    protected void readAdditionalSaveData(final CompoundTag tag) {
        // A missing "Sheet" loads as an empty stack, a missing "Face" as byte 0 (DOWN), and a
        // missing "Angle" as 0.
        this.entityData.set(DATA_SHEET, ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Sheet")));
        this.entityData.set(DATA_FACE, (int) tag.getByte("Face"));
        this.entityData.set(DATA_UP, tag.contains("Up") ? (int) tag.getByte("Up") : Direction.UP.get3DDataValue());
        this.entityData.set(DATA_ANGLE, tag.getFloat("Angle"));
    }

    @Override
    protected void addAdditionalSaveData(final CompoundTag tag) {
        // An empty sheet writes no tag.
        if (!this.sheet().isEmpty()) {
            tag.put("Sheet", this.sheet().save(this.registryAccess()));
        }
        tag.putByte("Face", (byte) this.face().get3DDataValue());
        tag.putByte("Up", (byte) this.up().get3DDataValue());
        tag.putFloat("Angle", this.angle());
    }

    @Override
    public boolean isNoGravity() {
        // No gravity, no collision and no pushing, so together with noPhysics nothing moves it.
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public void push(final Entity entity) {
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    // --- removal --------------------------------------------------------------------------

    /** Killed on the server, the sticker drops its crumpled sheet. */
    @Override
    public void kill() {
        // The drop happens only on the server.
        if (this.level() instanceof net.minecraft.server.level.ServerLevel) {
            this.spawnAtLocation(this.crumpled());
        }
        super.kill();
    }
}
