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
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};
    public static boolean blend;
    public static boolean cull = true;
    public static boolean depthTest;
    public static int boundTexture;

    private RenderSystem() {
    }

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void defaultBlendFunc() { }

    public static void blendFunc(int src, int dst) { }

    public static void enableCull() { cull = true; }

    public static void disableCull() { cull = false; }

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }

    public static void depthMask(boolean mask) { }

    public static void bindTexture(int id) { boundTexture = id; }

    public static void setShaderTexture(int unit, int id) { }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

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

    public static boolean isOnRenderThread() {
        return true;
    }

    public static void assertOnRenderThread() { }
}
