// Stand-in for Minecraft 1.21.1's BuiltInRegistries (host stub, not the game's code).
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The game's registries. They are listed in the order the host posts their registration, so
 * suppliers may use entries of the registries before theirs.
 */
public final class BuiltInRegistries {
    /** Every registry below, in registration order. */
    public static final List<Registry<?>> ALL = new ArrayList<>();

    /**
     * Only these eight registries exist here, while Minecraft's BuiltInRegistries has many more,
     * such as fluids and particle types.
     */
    public static final Registry<Block> BLOCK = add(Registries.BLOCK);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<Item> ITEM = add(Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> r = new Registry<>(key);
        ALL.add(r);
        return r;
    }

    /** The registry with this key, or null (host-internal). */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> get(ResourceKey<? extends Registry<T>> key) {
        for (Registry<?> r : ALL) if (r.key().equals(key)) return (Registry<T>) r;
        return null;
    }
}
