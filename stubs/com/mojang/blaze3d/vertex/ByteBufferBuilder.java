// Stand-in for Minecraft 1.21.1's ByteBufferBuilder (host stub, not the game's code).
package com.mojang.blaze3d.vertex;

/** A vertex memory block; the stand-in holds nothing. */
public class ByteBufferBuilder implements AutoCloseable {
    /**
     * Allocates no native memory, unlike Minecraft.
     */
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
