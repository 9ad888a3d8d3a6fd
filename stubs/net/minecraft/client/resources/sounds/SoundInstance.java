// Stand-in for Minecraft 1.21.1's SoundInstance (host stub, not the game's code).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** One sound being played. */
public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    boolean isRelative();

    int getDelay();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    Attenuation getAttenuation();

    enum Attenuation {
        NONE, LINEAR
    }
}
