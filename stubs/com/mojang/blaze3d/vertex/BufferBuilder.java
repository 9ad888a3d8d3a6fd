// Stand-in for Minecraft 1.21.1's BufferBuilder (host stub, not the game's code).
package com.mojang.blaze3d.vertex;

/** A vertex consumer that counts what it is given. */
public class BufferBuilder implements VertexConsumer {
    public int vertices;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    /**
     * Colour, UV, light and normal are dropped in this stub; Minecraft writes them into the vertex
     * buffer.
     */
    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
