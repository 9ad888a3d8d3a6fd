// Stand-in for Minecraft 1.21.1's ServerEntity (host stub, not the game's code).
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The server's tracking of one entity for clients: where the add packet takes its position from. */
public class ServerEntity {
    private final Entity entity;

    public ServerEntity(ServerLevel level, Entity entity, int updateInterval, boolean trackDelta, Consumer<Packet<?>> broadcast) {
        this.entity = entity;
    }

    /**
     * These return the entity's live position and rotation, while the game returns the values it
     * last sent to clients.
     */
    public Vec3 getPositionBase() { return entity.position(); }
    public float getLastSentYRot() { return entity.getYRot(); }
    public float getLastSentXRot() { return entity.getXRot(); }
}
