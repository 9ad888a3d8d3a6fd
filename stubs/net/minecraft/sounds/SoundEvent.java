// Stand-in for Minecraft 1.21.1's SoundEvent (host stub, not the game's code).
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** A named sound; the host records sounds played, it does not play them. */
public final class SoundEvent {
    private final ResourceLocation location;
    private final Optional<Float> fixedRange;

    private SoundEvent(ResourceLocation location, Optional<Float> fixedRange) {
        this.location = location;
        this.fixedRange = fixedRange;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
        return new SoundEvent(location, Optional.of(range));
    }

    public ResourceLocation getLocation() { return location; }

    /** How far it is heard at a volume. */
    public float getRange(float volume) { return fixedRange.orElse(volume > 1f ? 16f * volume : 16f); }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
