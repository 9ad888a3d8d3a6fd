// Stand-in for Minecraft 1.21.1's Position (host stub, not the game's code).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
