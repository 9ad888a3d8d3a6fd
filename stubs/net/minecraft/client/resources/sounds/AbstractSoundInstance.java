// Stand-in for Minecraft 1.21.1's AbstractSoundInstance (host stub, not the game's code).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation;
    protected boolean relative;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        // Source and random are dropped here, while Minecraft's constructor stores both.
        this.location = sound.getLocation();
    }

    @Override
    public String toString() {
        return "SoundInstance[" + location + "]";
    }
}
