// Stand-in for Minecraft 1.21.1's ItemStack (host stub, not the game's code).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * A count of one item with its damage and data components. Saved as
 * {id, count, components:{"ns:path": value through the component's persistent codec}}.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private static final String DAMAGE_KEY = "minecraft:damage";

    @Nullable private final Item item;
    private int count;
    /**
     * Damage lives in this field, not in the component map, so get, has and set for the damage
     * component neither see nor change it, unlike the game, where damage is a data component.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    // ---- item and count ----------------------------------------------------------------------

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }

    /**
     * Stack size and max damage come from the item's defaults only; a MAX_STACK_SIZE or MAX_DAMAGE
     * component on the stack is ignored here, while the game reads those components.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : isDamageableItem() ? 1 : item.getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1; }

    /** Takes {@code n} off into a new stack. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, n);
        s.damage = damage;
        s.components.putAll(components);
        return s;
    }

    /** Uses up {@code n}, except for a player with infinite materials. */
    public void consume(int n, @Nullable LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) shrink(n);
    }

    // ---- damage ----------------------------------------------------------------------------------

    public int getMaxDamage() { return isEmpty() ? 0 : item.getDefaultMaxDamage(); }
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = Math.max(0, Math.min(getMaxDamage(), damage)); }

    /** Wears the item on the server; at its full damage it breaks (one is used up). */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel level) {
            hurtAndBreak(amount, level, entity instanceof ServerPlayer sp ? sp : null,
                    broken -> entity.onEquippedItemBroken(broken, slot));
        }
    }

    public void hurtAndBreak(int amount, ServerLevel level, @Nullable ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem() || player != null && player.hasInfiniteMaterials()) return;
        if (amount <= 0) return;
        // No Unbreaking reduction and no durability advancement trigger run here; the game passes
        // the amount through enchantment processing first.
        int d = damage + amount;
        setDamageValue(d);
        if (d >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            // Resetting damage to zero differs from the game, which leaves the shrunk stack at its
            // full damage value.
            damage = 0;
            onBreak.accept(broken);
        }
    }

    // ---- components --------------------------------------------------------------------------------

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    /** Sets (null removes) a component; returns the old value. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (isEmpty() && this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

    // ---- comparing ---------------------------------------------------------------------------------

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ---- use ---------------------------------------------------------------------------------------

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) { getItem().onUseTick(level, entity, this, remaining); }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    // ---- names and tooltips ---------------------------------------------------------------------------

    public Component getHoverName() { return getItem().getName(this); }

    public Optional<TooltipComponent> getTooltipImage() { return getItem().getTooltipImage(this); }

    public boolean hasFoil() { return getItem().isFoil(this); }

    /** The name, the item's hover text, then whatever ItemTooltipEvent listeners add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Only these three sources are used; the game also adds lines for components such as
        // enchantments and attribute modifiers, and the durability and item id under an advanced
        // flag.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // ---- saving --------------------------------------------------------------------------------------

    public CompoundTag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

    /** Writes the stack into {@code tag} (which may hold other keys, such as "Slot"). */
    public CompoundTag save(HolderLookup.Provider registries, CompoundTag tag) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag comps = new CompoundTag();
        if (damage > 0) comps.putInt(DAMAGE_KEY, damage);
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
            Tag value = encode(e.getKey(), e.getValue());
            if (key != null && value != null) comps.put(key.toString(), value);
        }
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) {
        Codec<T> codec = type.codec();
        return codec == null ? null : codec.encodeStart(NbtOps.INSTANCE, (T) value).result().orElse(null);
    }

    /** Reads what save wrote; an empty tag or an unknown item gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Items.bootstrap();
        if (tag.isEmpty()) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null) return EMPTY;
        // Any count is taken as written, while the game's codec accepts only 1 to 99.
        ItemStack s = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag comps = tag.getCompound("components");
        for (String key : comps.getAllKeys()) {
            if (key.equals(DAMAGE_KEY)) {
                s.damage = comps.getInt(key);
                continue;
            }
            ResourceLocation k = ResourceLocation.tryParse(key);
            DataComponentType<?> type = k == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(k);
            if (type != null) decode(s, type, comps.get(key));
        }
        return s;
    }

    private static <T> void decode(ItemStack s, DataComponentType<T> type, Tag value) {
        Codec<T> codec = type.codec();
        if (codec != null) codec.parse(NbtOps.INSTANCE, value).result().ifPresent(v -> s.components.put(type, v));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components.values());
    }
}
