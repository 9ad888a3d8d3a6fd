// Stand-in for Minecraft 1.21.1's LivingEntity (host stub, not the game's code).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with equipment and a held use (startUsingItem, onUseTick each tick, releaseUsing). */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    public boolean swinging;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    // ---- equipment ---------------------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(EquipmentSlot.byHand(hand)); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(EquipmentSlot.byHand(hand), stack); }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /**
     * Always RIGHT; in Minecraft this is abstract and each subclass supplies it.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public boolean hasInfiniteMaterials() { return false; }

    /**
     * Empty here; Minecraft broadcasts the break event so clients show the break effects.
     */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {}

    public void swing(InteractionHand hand) {
        // Only sets the flag, with no swing timer, arm or animation packet as in Minecraft.
        swinging = true;
    }

    // ---- using an item -------------------------------------------------------------------------

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }

    /** Lets go: the item's releaseUsing with the ticks left. */
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Each tick of a held use: onUseTick, then finishUsingItem when the duration runs out. */
    protected void updatingUsingItem() {
        if (useItem.isEmpty()) return;
        ItemStack held = getItemInHand(usedHand);
        if (held.isEmpty() || held.getItem() != useItem.getItem()) {
            stopUsingItem();
            return;
        }
        // The hand's stack may have been replaced by a synced copy: follow it.
        useItem = held;
        useItem.onUseTick(level(), this, useItemRemaining);
        // Completes on either side and for any item; Minecraft completes only on the server and
        // not for items used on release.
        if (--useItemRemaining <= 0 && !useItem.isEmpty()) completeUsingItem();
    }

    protected void completeUsingItem() {
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(usedHand, result);
        stopUsingItem();
    }

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
    }
}
