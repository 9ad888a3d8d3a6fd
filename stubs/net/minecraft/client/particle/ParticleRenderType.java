// Stand-in for Minecraft 1.21.1's ParticleRenderType (host stub, not the game's code).
package net.minecraft.client.particle;

/** How a particle is drawn; only named here. */
public final class ParticleRenderType {
    public static final ParticleRenderType TERRAIN_SHEET = new ParticleRenderType("TERRAIN_SHEET");

    private final String name;

    private ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
