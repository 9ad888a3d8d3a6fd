// Stand-in for Minecraft 1.21.1's StreamDecoder (host stub, not the game's code).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
