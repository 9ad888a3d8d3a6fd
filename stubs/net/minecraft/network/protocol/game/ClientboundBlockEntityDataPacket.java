// Stand-in for Minecraft 1.21.1's ClientboundBlockEntityDataPacket (host stub, not the game's code).
package net.minecraft.network.protocol.game;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A block entity's update tag on its way to the client; the tag is taken when the packet is made. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockEntityType<?> type, CompoundTag tag) {
        this.type = type; this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        // A block entity with no level gets RegistryAccess.EMPTY here, while the game's create
        // reads its level's registry access with no fallback; this packet also carries no block
        // position.
        RegistryAccess access = be.getLevel() != null ? be.getLevel().registryAccess() : RegistryAccess.EMPTY;
        return new ClientboundBlockEntityDataPacket(be.getType(), be.getUpdateTag(access));
    }

    public BlockEntityType<?> getType() { return type; }
    public CompoundTag getTag() { return tag; }
}
