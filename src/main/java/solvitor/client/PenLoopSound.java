package solvitor.client;

import solvitor.init.ModSounds;

import java.util.function.DoubleSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Pen on paper: a scratching loop whose volume and pitch follow how fast
 * the line is being drawn. It stops on the tick after finish() is called.
 */
public class PenLoopSound extends AbstractTickableSoundInstance {
    private final DoubleSupplier speed; // distance moved in the last tick
    private boolean done;

    public PenLoopSound(DoubleSupplier speed) {
        super(ModSounds.PEN_WRITE.get(), SoundSource.PLAYERS, RandomSource.create());
        this.speed = speed;
        this.looping = true;
        this.delay = 0;
        // Relative with no attenuation makes the loop sound at the listener at the same loudness
        // wherever the player stands.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        // The loop starts inaudible; tick() raises the volume once the pen moves.
        this.volume = 0.0001f;
    }

    /** Stop the loop on its next tick. */
    public void finish() { done = true; }

    @Override
    public void tick() {
        if (done) { stop(); return; }
        double v = speed.getAsDouble();
        // Speeds of 0.05 or less count as still. For example, v 5 gives 0.65, and the 0.8 cap is
        // reached at v 7.5.
        float target = v <= 0.05 ? 0f : (float) Math.min(0.8, 0.35 + v * 0.06);
        // Volume rises faster (60% of the gap per tick) than it falls (35%).
        volume += (target - volume) * (target > volume ? 0.6f : 0.35f); // chase the target
        if (volume < 0.0001f) volume = 0.0001f; // keep the loop running, silently
        // For example, v 10 gives 1.1; the cap is reached at v 17.5.
        pitch = (float) Math.min(1.25, 0.9 + v * 0.02); // faster strokes sound higher
    }
}
