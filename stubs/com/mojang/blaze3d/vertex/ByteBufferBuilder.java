// Stand-in for Minecraft 1.21.1's ByteBufferBuilder (host stub, not the game's code).
package com.mojang.blaze3d.vertex;

/** A vertex memory block; the stand-in holds only its size. */
public class ByteBufferBuilder implements AutoCloseable {
    public final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public void close() {
    }
}
