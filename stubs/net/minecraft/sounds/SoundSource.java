// Stand-in for Minecraft 1.21.1's SoundSource (host stub, not the game's code).
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Holds only three of the game's sources, so ordinals differ.
     */
    BLOCKS, NEUTRAL, PLAYERS
}
