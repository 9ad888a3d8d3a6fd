// Stand-in for Minecraft 1.21.1's ParticleEngine (host stub, not the game's code).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

/** The live particles, ticked each client tick; {@link #added} counts every particle ever added. */
public class ParticleEngine {
    public final List<Particle> particles = new ArrayList<>();
    public int added;

    /**
     * The particle is live at once here; the game queues new particles until its next tick.
     */
    public void add(Particle particle) {
        particles.add(particle);
        added++;
    }

    public void tick() {
        for (Particle p : List.copyOf(particles)) {
            p.tick();
            if (!p.isAlive()) particles.remove(p);
        }
    }
}
