// Stand-in for Minecraft 1.21.1's ContainerHelper (host stub, not the game's code).
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Slot lists to and from NBT: an "Items" list of stacks, each with its "Slot" byte. */
public final class ContainerHelper {
    public static CompoundTag saveAllItems(CompoundTag tag, List<ItemStack> items, boolean alwaysPutTag,
            HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (s.isEmpty()) continue;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) i);
            list.add(s.save(registries, t));
        }
        if (!list.isEmpty() || alwaysPutTag) tag.put("Items", list);
        return tag;
    }

    public static void loadAllItems(CompoundTag tag, List<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parseOptional(registries, t));
        }
    }
}
