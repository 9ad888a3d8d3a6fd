// Stand-in for Minecraft 1.21.1's ClientboundAddEntityPacket (host stub, not the game's code).
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** What a client needs to make its copy of a new entity: id, uuid, position, look, a data int, motion. */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final double x, y, z;
    private final float xRot, yRot;
    private final int data;
    private final double xa, ya, za;

    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
            int data, Vec3 motion) {
        this.id = id;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.data = data;
        // Motion is kept as given at full precision, unlike the game's packet, which clamps each
        // component to ±3.9 and sends it in steps of 1/8000.
        this.xa = motion.x;
        this.ya = motion.y;
        this.za = motion.z;
    }

    public ClientboundAddEntityPacket(Entity e, ServerEntity se) {
        this(e.getId(), e.getUUID(), se.getPositionBase().x, se.getPositionBase().y, se.getPositionBase().z,
                se.getLastSentXRot(), se.getLastSentYRot(), 0, e.getDeltaMovement());
    }

    /** Positioned at a block (hanging entities). */
    public ClientboundAddEntityPacket(Entity e, int data, BlockPos pos) {
        this(e.getId(), e.getUUID(), pos.getX(), pos.getY(), pos.getZ(), e.getXRot(), e.getYRot(), data,
                e.getDeltaMovement());
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public int getData() { return data; }
    public double getXa() { return xa; }
    public double getYa() { return ya; }
    public double getZa() { return za; }
}
