// Stand-in for NeoForge's RegisterColorHandlersEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

/** Mod-bus events: tint handlers, kept in the client's BlockColors / ItemColors. */
public abstract class RegisterColorHandlersEvent extends Event {
    public static class Block extends RegisterColorHandlersEvent {
        public void register(BlockColor color, net.minecraft.world.level.block.Block... blocks) {
            // Tints go into the shared static BlockColors.SHARED rather than a BlockColors
            // instance held by the event, as in NeoForge.
            BlockColors.SHARED.register(color, blocks);
        }
    }

    public static class Item extends RegisterColorHandlersEvent {
        public void register(ItemColor color, ItemLike... items) {
            ItemColors.SHARED.register(color, items);
        }
    }
}
