// Stand-in for Minecraft 1.21.1's StringRepresentable (host stub, not the game's code).
package net.minecraft.util;

/** Something with a lower-case name for saving (block state values). */
public interface StringRepresentable {
    String getSerializedName();
}
