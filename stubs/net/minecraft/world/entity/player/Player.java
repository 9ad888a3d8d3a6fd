// Stand-in for Minecraft 1.21.1's Player (host stub, not the game's code).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player on either side: profile, inventory (its hands), abilities, the open menu, and the
 * messages it was shown ({@link #messages}).
 */
public abstract class Player extends LivingEntity {
    /** Every message shown to this player (displayClientMessage, sendSystemMessage), in order. */
    public final List<Component> messages = new ArrayList<>();
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0);
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public Player(Level level, GameProfile profile) { this(level, BlockPos.ZERO, 0, profile); }

    /**
     * Empty in this stub; Minecraft's Player registers synced values here, such as its score and
     * model customisation.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    @Override public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    /**
     * Ignores pos, face and stack; Minecraft also lets a player without build rights use a stack
     * whose adventure-mode rules allow the block.
     */
    public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) { return abilities.mayBuild; }

    // ---- messages ------------------------------------------------------------------------------

    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    public void sendSystemMessage(Component message) { messages.add(message); }

    // ---- hands and inventory ---------------------------------------------------------------------

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** Puts the stack in the inventory; true when all of it went in (the rest stays in {@code stack}). */
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /** Drops the stack at the player's eyes as an item entity (on the server). */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty() || level().isClientSide) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(e);
        return e;
    }

    // ---- entities --------------------------------------------------------------------------------

    /** Right-click on an entity: its interact; a creative player keeps what the entity used up. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        ItemStack held = getItemInHand(hand);
        int count = held.getCount();
        InteractionResult r = target.interact(this, hand);
        if (r.consumesAction() && hasInfiniteMaterials() && held == getItemInHand(hand) && held.getCount() < count)
            held.setCount(count);
        return r.consumesAction() ? r : InteractionResult.PASS;
    }

    /** A hit: the target's hurt with a player attack. */
    public void attack(Entity target) {
        // Always 1 damage here, unlike Minecraft, which works out attack damage, charge, critical
        // hits and knockback.
        if (!target.skipAttackInteraction(this)) target.hurt(damageSources().playerAttack(this), 1.0F);
    }

    /**
     * Empty here; Minecraft resets the attack charge.
     */
    public void resetAttackStrengthTicker() {}

    // ---- menus -----------------------------------------------------------------------------------

    public void closeContainer() { doCloseContainer(); }

    /** Host-internal: drops the open menu and goes back to the inventory menu. */
    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    // ---- saving ------------------------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Minecraft also saves score, experience and more, and keeps instabuild inside an
        // abilities compound rather than at the top level.
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putBoolean("Instabuild", abilities.instabuild);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        abilities.instabuild = tag.getBoolean("Instabuild");
    }
}
