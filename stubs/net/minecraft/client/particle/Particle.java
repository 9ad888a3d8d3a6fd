// Stand-in for Minecraft 1.21.1's Particle (host stub, not the game's code).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** A particle moving each tick by its speed (gravity and friction applied) until its lifetime ends. */
public abstract class Particle {
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F;
    protected float roll, oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        setPos(x, y, z);
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /**
     * Moves straight through blocks: hasPhysics is ignored here, unlike the game, which collides
     * the particle with the level when hasPhysics is set.
     */
    public void move(double dx, double dy, double dz) {
        setPos(x + dx, y + dy, z + dz);
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public abstract ParticleRenderType getRenderType();
}
