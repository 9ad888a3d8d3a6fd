// Stand-in for Minecraft 1.21.1's SoundInstance (host stub, not the game's code).
package net.minecraft.client.resources.sounds;

/** One sound being played. */
public interface SoundInstance {
    /**
     * Only NONE here; Minecraft's enum also has LINEAR.
     */
    enum Attenuation {
        NONE
    }
}
