// Stand-in for Minecraft 1.21.1's SoundEvent (host stub, not the game's code).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A named sound; the host records sounds played, it does not play them. */
public final class SoundEvent {
    private final ResourceLocation location;
    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Keeps no range, while the game's variable-range event has a range that grows with volume
     * above 1.
     */
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() { return location; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
