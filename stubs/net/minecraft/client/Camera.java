// Stand-in for Minecraft 1.21.1's Camera (host stub, not the game's code).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** The view: at an entity's eyes, looking where it looks. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /**
     * Takes only the entity; the game's setup also takes the level, view flags and partial tick.
     */
    public void setup(Entity e) {
        this.position = e.getEyePosition();
        float y = (float) Math.toRadians(e.getYRot()), p = (float) Math.toRadians(e.getXRot());
        forwards.set(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        left.set(Math.cos(y), 0, Math.sin(y));
        forwards.cross(left, up);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }
}
