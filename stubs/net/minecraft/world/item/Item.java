// Stand-in for Minecraft 1.21.1's Item (host stub, not the game's code).
package net.minecraft.world.item;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** A kind of item: stack size, durability and what it does when used. */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    @Override public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    /** Host-internal: the durability a new stack of this item has (0: none). */
    public int getDefaultMaxDamage() { return maxDamage; }

    /**
     * No food handling here; in Minecraft an item with a food component is eaten through use,
     * getUseDuration, getUseAnimation and finishUsingItem.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {}

    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeCharged) {}

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) { return Optional.empty(); }

    /**
     * Always false here; Minecraft's gives enchanted stacks the glint.
     */
    public boolean isFoil(ItemStack stack) { return false; }

    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath();
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "Item[unregistered]" : key.toString();
    }

    /** What a tooltip is built with. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};

        /**
         * The level is ignored; Minecraft builds a context from a non-null level's registries and
         * map data.
         */
        static TooltipContext of(@Nullable Level level) { return EMPTY; }
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        public Properties stacksTo(int size) {
            if (maxDamage > 0) throw new IllegalStateException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }

        /** Gives the item durability; such items do not stack. */
        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }
    }
}
