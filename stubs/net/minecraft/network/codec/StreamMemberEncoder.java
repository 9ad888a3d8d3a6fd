// Stand-in for Minecraft 1.21.1's StreamMemberEncoder (host stub, not the game's code).
package net.minecraft.network.codec;

/** Writes a value into a buffer (value first). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
