// Stand-in for Minecraft 1.21.1's EntityDataSerializers (host stub, not the game's code).
package net.minecraft.network.syncher;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Long> LONG = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Component> COMPONENT = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<Direction> DIRECTION = EntityDataSerializer.immutable();
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.of(ItemStack::copy);

    private EntityDataSerializers() {}
}
