// Stand-in for Minecraft 1.21.1's DyeColor (host stub, not the game's code).
package net.minecraft.world.item;

/**
 * Minecraft's DyeColor also holds ids and colour values.
 */
public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
