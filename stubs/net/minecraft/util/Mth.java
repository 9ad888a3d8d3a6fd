// Stand-in for Minecraft 1.21.1's Mth (host stub, not the game's code).
package net.minecraft.util;

public final class Mth {
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int floor(double v) { return (int) Math.floor(v); }
}
