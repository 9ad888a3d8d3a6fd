// Stand-in for Minecraft 1.21.1's EntityDataSerializers (host stub, not the game's code).
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.of(ItemStack::copy);
}
