// Stand-in for Minecraft 1.21.1's StreamEncoder (host stub, not the game's code).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
