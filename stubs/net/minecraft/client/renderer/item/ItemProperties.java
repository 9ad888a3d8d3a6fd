// Stand-in for Minecraft 1.21.1's ItemProperties (host stub, not the game's code).
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Item model properties by item and name. */
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property);
        return property;
    }

    @Nullable
    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        // Per-item lookup only; Minecraft's getProperty first checks its generic properties, such
        // as custom_model_data.
        Map<ResourceLocation, ItemPropertyFunction> map = PROPERTIES.get(stack.getItem());
        return map == null ? null : map.get(name);
    }
}
