// Stand-in for Minecraft 1.21.1's SoundManager (host stub, not the game's code).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Plays sounds by recording them: {@link #played} keeps every sound started; tickable sounds stay
 * in {@link #active} and are ticked each client tick until they stop.
 */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof TickableSoundInstance t && !t.isStopped()) active.add(sound);
    }

    /**
     * Takes no paused flag, unlike Minecraft's tick(boolean).
     */
    public void tick() {
        for (SoundInstance s : List.copyOf(active)) {
            if (s instanceof TickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) active.remove(s);
            }
        }
    }

    public void stop() {
        active.clear();
    }
}
