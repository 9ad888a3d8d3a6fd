package solvitor.entity;

import solvitor.block.SheetPileBlock;
import solvitor.client.ClientProxy;
import solvitor.init.ModBlocks;
import solvitor.init.ModDataComponents;
import solvitor.init.ModEntities;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A typed sheet hung on a block face, or laid flat on a floor or ceiling.
 *
 * <p>It subclasses {@link HangingEntity} for attachment to a block, the survive-check
 * and damage-as-destruction. The sheet rides along as its item stack.
 */
public class PosterEntity extends HangingEntity {

    /**
     * Sizes in blocks of an ordinary sheet. A sheet carrying a tile uses 1.0 for both instead (see
     * sheetWidth and sheetHeight).
     */
    public static final float HEIGHT = 0.875F;
    public static final float WIDTH = 0.69509345F;
    /**
     * Slab thickness: 1/32 of a block, 0.03125.
     */
    public static final float DEPTH = 1.0F / 32.0F;

    /**
     * Synched so the client can size the box and draw the sheet from entity data alone.
     */
    private static final EntityDataAccessor<ItemStack> DATA_SHEET =
            SynchedEntityData.defineId(PosterEntity.class, EntityDataSerializers.ITEM_STACK);
    // Which way the writing runs, as a 2D data value; only used to orient the
    // footprint on a floor or ceiling.
    private static final EntityDataAccessor<Integer> DATA_ALONG =
            SynchedEntityData.defineId(PosterEntity.class, EntityDataSerializers.INT);

    /**
     * Registry constructor. The facing is set afterwards by readAdditionalSaveData or
     * recreateFromPacket.
     */
    public PosterEntity(final EntityType<? extends PosterEntity> type, final Level level) {
        super(type, level);
    }

    /** Spawn-time constructor: a poster at {@code pos} facing {@code facing}, carrying {@code sheet}. */
    public PosterEntity(
            final Level level, final BlockPos pos, final Direction facing,
            final Direction along, final ItemStack sheet
    ) {
        super(ModEntities.POSTER.get(), level, pos);
        // Sheet and along go in before setDirection, because setDirection rebuilds the bounding
        // box and the box reads both.
        this.setSheet(sheet);
        this.entityData.set(DATA_ALONG, along.get2DDataValue());
        this.setDirection(facing);
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        builder.define(DATA_SHEET, ItemStack.EMPTY);
        // NORTH matches the fallback used when a save has no "Along" tag.
        builder.define(DATA_ALONG, Direction.NORTH.get2DDataValue());
    }

    // --- the sheet, which is its whole identity -----------------------------------

    public ItemStack getSheet() {
        return this.entityData.get(DATA_SHEET);
    }

    /** Swap one sheet for another — the pin stays put. */
    public void replaceSheet(final ItemStack sheet) {
        // The box is rebuilt through onSyncedDataUpdated, since the new sheet may switch between
        // ordinary and tile size.
        this.setSheet(sheet);
    }

    private void setSheet(final ItemStack sheet) {
        this.entityData.set(DATA_SHEET, sheet);
    }

    // --- geometry: a slab against the wall -----------------------------------------

    @Override
    protected AABB calculateBoundingBox(final BlockPos pos, final Direction direction) {
        // Sits flush against the block you clicked, i.e. just off the shared face.
        final Vec3 center = Vec3.atCenterOf(pos).relative(direction, -0.484375);
        // 0.484375 is 0.5 minus DEPTH/2 (0.015625), so the back of the slab lies exactly on the
        // face of the block behind.
        return this.box(center, direction);
    }

    // --- survival: the backing must still be there ---------------------------------

    /**
     * Survives while its space is free of blocks, the block behind it is solid (or a
     * diode), and no other hanging entity overlaps it.
     */
    @Override
    public boolean survives() {
        // Any block overlapping the slab makes it fail.
        if (!this.level().noCollision(this)) {
            return false;
        }

        // pos is the neighbour of the block it was placed against, so this is that block.
        final BlockState behind = this.level().getBlockState(this.pos.relative(this.direction.getOpposite()));
        // Diodes are accepted although they are not solid, so a sheet can hang on one.
        if (!behind.isSolid() && !DiodeBlock.isDiode(behind)) {
            return false;
        }

        // The query skips this entity. Any other hanging entity touching the box, another poster
        // included, makes it fail.
        return this.level()
                .getEntities(this, this.getBoundingBox(), HANGING_ENTITY)
                .isEmpty();
    }

    @Override
    public InteractionResult interactAt(
            final net.minecraft.world.entity.player.Player player,
            final Vec3 hit,
            final InteractionHand hand
    ) {
        // A sticker held to a pinned poster sticks ONTO it, at the surface you hit,
        // unless the player is sneaking.
        final ItemStack held = player.getItemInHand(hand);
        if (held.is(ModItems.TYPED_SHEET.get()) && !player.isShiftKeyDown()
                && SheetTarget.pageOf(held).isSticker()) {
            // Client accepts the use immediately; the server does the real sticking.
            return StickerEntity.stick(this.level(), player, this.position().add(hit),
                    this.getDirection(), held);
        }
        return super.interactAt(player, hit, hand);
    }

    @Override
    public InteractionResult interact(final net.minecraft.world.entity.player.Player player, final InteractionHand hand) {
        // A spray can in hand is not for reading the poster — let it fall through.
        if (player.getItemInHand(hand).is(ModItems.SPRAY_CAN.get())) {
            // PASS leaves the click unhandled here: no screen opens and nothing comes off the
            // wall.
            return InteractionResult.PASS;
        }

        // Shift + empty main hand takes the sheet off the wall.
        if (player.isShiftKeyDown() && hand == InteractionHand.MAIN_HAND && player.getItemInHand(hand).isEmpty()) {
            // The isAlive check keeps a second click in the same tick from handing out the sheet
            // again after discard.
            if (!this.level().isClientSide && this.isAlive()) {
                // A copy, so the held stack and the synched sheet are never the same object.
                player.setItemInHand(hand, this.getSheet().copy());
                this.playSound(SoundEvents.PAINTING_BREAK, 0.8F, 1.5F);
                this.gameEvent(GameEvent.BLOCK_CHANGE, player);
                this.discard();
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        // Client side: open the screen that matches the held tool, or just show the sheet.
        if (this.level().isClientSide) {
            final ItemStack held = player.getItemInHand(hand);

            // A stamp opens its screen only with ink and a non-zero design. Otherwise the click
            // just shows the sheet.
            if (held.is(Items.SHEARS)) {
                ClientProxy.openScissors(SheetTarget.poster(this));
            } else if (held.is(ModItems.PEN.get())) {
                ClientProxy.openPen(SheetTarget.poster(this));
            } else if (held.is(ModItems.STAMP.get()) && InkTools.stampInk(held) != null
                    && InkTools.stampDesign(held) != 0) {
                ClientProxy.openStamp(SheetTarget.poster(this));
            } else {
                // A sheet with no PAGE data shows as PageData.EMPTY.
                ClientProxy.openPinned(this,
                        this.getSheet().getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY));
            }
        }
        // The server also reports success, so the click is consumed on both sides. Only the client
        // opens screens.
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    // --- breaking: gives the sheet back, like a painting drops its art -------------

    @Override
    public void dropItem(@Nullable final Entity breaker) {
        this.playSound(SoundEvents.PAINTING_BREAK, 1.0F, 1.3F);
        this.gameEvent(GameEvent.BLOCK_CHANGE, breaker);

        // A creative-mode player still gets the sound and game event but no item. A null breaker
        // still gets the drop.
        if (breaker instanceof final net.minecraft.world.entity.player.Player player && player.hasInfiniteMaterials()) {
            return;
        }

        // A copy, so the dropped item does not share the synched stack.
        this.spawnAtLocation(this.getSheet().copy());
    }

    @Override
    public void playPlacementSound() {
        this.playSound(SoundEvents.PAINTING_PLACE, 1.0F, 1.3F);
    }

    /** Pick Block on a pinned poster hands you a copy of its sheet. */
    public ItemStack getPickResult() {
        return this.getSheet().copy();
    }

    // --- persistence ----------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(final CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // Facing is stored as its 3D value (0–5) and along as its 2D value (0–3). Both fit in a
        // byte.
        compound.putByte("Facing", (byte) this.direction.get3DDataValue());
        compound.putByte("Along", (byte) this.along().get2DDataValue());
        // An empty sheet writes no tag. On load the missing compound parses back to an empty
        // stack.
        if (!this.getSheet().isEmpty()) {
            compound.put("Sheet", this.getSheet().save(this.registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Sheet and along are restored before the facing, since setDirection builds the box from
        // them.
        this.setSheet(ItemStack.parseOptional(this.registryAccess(), compound.getCompound("Sheet")));
        // Saves without "Along" fall back to the default.
        this.entityData.set(DATA_ALONG, compound.contains("Along") ? (int) compound.getByte("Along") : Direction.NORTH.get2DDataValue());
        // A save without "Facing" reads byte 0, which is DOWN.
        this.setDirection(Direction.from3DDataValue(compound.getByte("Facing")));
    }

    // --- networking: clients must learn the direction before they can see anything -

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(final ServerEntity entity) {
        // The facing travels in the spawn packet's data field.
        return new ClientboundAddEntityPacket(this, this.direction.get3DDataValue(), this.getPos());
    }

    @Override
    public void recreateFromPacket(final ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        // Runs after super, which sets the position. The facing comes from the spawn packet's data
        // field. The box is rebuilt again when the synched sheet arrives.
        this.setDirection(Direction.from3DDataValue(packet.getData()));
    }

    @Override
    public boolean shouldRenderAtSqrDistance(final double distance) {
        // distance is squared, so the range is squared too. At view scale 1 this is 48 blocks,
        // compared as 2304.
        final double range = 48.0 * this.getViewScale();
        return distance < range * range;
    }

    // --- internals ------------------------------------------------------------------

    /** A thin slab of the sheet's size, centred on {@code center}. */
    private AABB box(final Vec3 center, final Direction direction) {
        final Direction.Axis axis = direction.getAxis();
        final float w = this.sheetWidth();
        final float h = this.sheetHeight();
        // The footprint is the PAPER's, so it turns when the paper turns: on a floor or
        // ceiling, width and height trade places with the along direction.
        if (axis == Direction.Axis.Y) {
            // Along on the Z axis means the writing runs north–south. For example, an ordinary
            // sheet running NORTH on a floor is 0.695 in X and 0.875 in Z.
            final boolean ns = this.along().getAxis() == Direction.Axis.Z;
            return AABB.ofSize(center, ns ? w : h, DEPTH, ns ? h : w);
        }
        // On a wall the slab is DEPTH thick along the facing axis and sheet-wide along the other
        // horizontal axis.
        final double dx = axis == Direction.Axis.X ? DEPTH : w;
        final double dz = axis == Direction.Axis.Z ? DEPTH : w;
        return AABB.ofSize(center, dx, h, dz);
    }

    /** Which way the writing runs on the surface. */
    public Direction along() {
        return Direction.from2DDataValue(this.entityData.get(DATA_ALONG));
    }

    @Override
    protected void setDirection(final Direction facing) {
        this.direction = facing;
        if (facing.getAxis().isHorizontal()) {
            // Yaw is the 2D value times 90: SOUTH 0, WEST 90, NORTH 180, EAST 270.
            this.setXRot(0.0F);
            this.setYRot(facing.get2DDataValue() * 90);
        } else {
            // UP gives pitch -90 and DOWN gives +90.
            this.setXRot(-90 * facing.getAxisDirection().getStep());
            this.setYRot(0.0F);
        }
        // The old rotations match the new ones, so rendering does not interpolate from a previous
        // angle.
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
        // This comes last, because the box depends on the direction just set.
        this.recalculateBoundingBox();
    }

    /** Places a sheet as a poster on the clicked face, or lays it on a sheet pile. */
    public static InteractionResult place(
            final Level level, @Nullable final net.minecraft.world.entity.player.Player player,
            final BlockPos clicked, final Direction face, final Direction along, final ItemStack stack
    ) {
        // Floors and ceilings take a sheet only while sneaking.
        if (!face.getAxis().isHorizontal() && (player == null || !player.isShiftKeyDown())) {
            // PASS lets the item's ordinary use carry on.
            return InteractionResult.PASS;
        }

        // A top face or an existing sheet pile goes to the pile; anything else gets a poster.
        if (face != Direction.UP && !level.getBlockState(clicked).is(ModBlocks.SHEET_PILE.get())) {
            // The poster occupies the block in front of the clicked face.
            final BlockPos at = clicked.relative(face);
            if (player != null && !player.mayUseItemAt(at, face, stack)) {
                return InteractionResult.FAIL;
            }

            // The poster holds exactly one sheet, whatever the stack size.
            final PosterEntity poster = new PosterEntity(level, at, face, along, stack.copyWithCount(1));
            // This is checked on both sides, so client and server agree on FAIL before anything
            // spawns or the stack shrinks.
            if (!poster.survives()) {
                return InteractionResult.FAIL;
            }

            // Only the server spawns. The client only shrinks the stack and returns success.
            if (!level.isClientSide) {
                poster.playPlacementSound();
                level.gameEvent(player, GameEvent.ENTITY_PLACE, poster.position());
                level.addFreshEntity(poster);
            }
            // With no player the sheet is always used up. Players in instabuild mode keep theirs.
            if (player == null || !player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // Top faces, sneaking or not, and any click on a sheet pile end up here.
        return SheetPileBlock.lay(level, player, clicked, along, stack);
    }

    private float sheetWidth() {
        // A tile sheet fills a whole block face, 1 by 1.
        return this.isPosterSheet() ? 1.0F : WIDTH;
    }

    private float sheetHeight() {
        return this.isPosterSheet() ? 1.0F : HEIGHT;
    }

    public boolean isPosterSheet() {
        // A sheet carrying a tile fills a whole block face.
        return this.getSheet().getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY).tile().present();
    }

    @Override
    public void onSyncedDataUpdated(final EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // The sheet decides ordinary versus tile size, and on a floor or ceiling the way the
        // writing runs turns the box, so either rebuilds it. This also corrects the client box
        // when they arrive after the spawn packet.
        if (DATA_SHEET.equals(accessor) || DATA_ALONG.equals(accessor)) {
            this.recalculateBoundingBox();
        }
    }
}
