// Stand-in for Minecraft 1.21.1's RenderSystem (host stub, not the game's code).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/** GL state: kept as plain fields where the mod reads it back, otherwise a no-op. */
public final class RenderSystem {
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);

    /**
     * These, and bindTexture below, change no GL state in this stub, unlike Minecraft's.
     */
    public static void enableBlend() { }

    public static void disableBlend() { }

    public static void defaultBlendFunc() { }

    public static void enableCull() { }

    public static void disableCull() { }

    public static void enableDepthTest() { }

    public static void bindTexture(int id) { }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static VertexSorting getVertexSorting() {
        return sorting;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting vertexSorting) {
        projection = new Matrix4f(matrix);
        sorting = vertexSorting;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static void applyModelViewMatrix() { }
}
