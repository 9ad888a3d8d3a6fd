// Stand-in for Minecraft 1.21.1's HangingEntity (host stub, not the game's code).
package net.minecraft.world.entity.decoration;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * An entity fixed to a block: its block {@link #pos} and the {@link #direction} it faces. Its box
 * comes from calculateBoundingBox; every 100 ticks the server checks survives() and drops it if not;
 * a hit breaks it (dropItem).
 */
public abstract class HangingEntity extends Entity {
    public static final Predicate<Entity> HANGING_ENTITY = e -> e instanceof HangingEntity;

    protected BlockPos pos = BlockPos.ZERO;
    protected Direction direction = Direction.SOUTH;
    private int checkInterval;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public BlockPos getPos() { return pos; }

    @Override
    public Direction getDirection() { return direction; }

    protected void setDirection(Direction facing) {
        direction = facing;
        setYRot(facing.getAxis().isHorizontal() ? facing.get2DDataValue() * 90 : 0);
        recalculateBoundingBox();
    }

    protected abstract AABB calculateBoundingBox(BlockPos pos, Direction direction);

    /** The box from the block and facing; the position is its centre. */
    protected void recalculateBoundingBox() {
        // Entity's constructor places us before our own fields are set.
        if (direction == null || pos == null) return;
        AABB box = calculateBoundingBox(pos, direction);
        setPosRaw((box.minX + box.maxX) / 2, (box.minY + box.maxY) / 2, (box.minZ + box.maxZ) / 2);
        setBoundingBox(box);
    }

    /** Any position inside a block attaches the entity to that block. */
    @Override
    public void setPos(double x, double y, double z) {
        if (direction == null) {
            super.setPos(x, y, z);
            return;
        }
        pos = BlockPos.containing(x, y, z);
        recalculateBoundingBox();
    }

    /**
     * Always true here, so the check in tick never drops anything; Minecraft tests for a solid
     * wall and overlapping hanging entities.
     */
    public boolean survives() { return true; }

    public abstract void dropItem(@Nullable Entity breaker);

    public abstract void playPlacementSound();

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && checkInterval++ >= 100) {
            checkInterval = 0;
            if (!isRemoved() && !survives()) {
                discard();
                dropItem(null);
            }
        }
    }

    @Override
    public boolean isPickable() { return true; }

    /**
     * Always false here; Minecraft's runs a player's hit through hurt, or skips it where the
     * player may not act at the block.
     */
    @Override
    public boolean skipAttackInteraction(Entity attacker) { return false; }

    /** A hit breaks it: removed, and dropItem with whoever hit it. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (!level().isClientSide && isAlive()) {
            kill();
            dropItem(source.getEntity());
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
    }
}
