// Stand-in for Minecraft 1.21.1's ContainerData (host stub, not the game's code).
package net.minecraft.world.inventory;

/** A few ints a menu shows (progress, modes), kept in step from server to client. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
