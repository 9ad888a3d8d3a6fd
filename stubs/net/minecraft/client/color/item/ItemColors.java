// Stand-in for Minecraft 1.21.1's ItemColors (host stub, not the game's code).
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Tint handlers by item, as registered through RegisterColorHandlersEvent.Item. */
public class ItemColors {
    /** The client's one set (Minecraft.getItemColors()). */
    public static final ItemColors SHARED = new ItemColors();
    /**
     * Starts empty, without the game's vanilla item tints such as dyed leather.
     */
    private final Map<Item, ItemColor> colors = new HashMap<>();

    public void register(ItemColor color, ItemLike... items) {
        for (ItemLike i : items) colors.put(i.asItem(), color);
    }

    /** The tint, or -1 (untinted) when the item has no handler. */
    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor c = colors.get(stack.getItem());
        return c == null ? -1 : c.getColor(stack, tintIndex);
    }
}
