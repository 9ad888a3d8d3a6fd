// Stand-in for Minecraft 1.21.1's Abilities (host stub, not the game's code).
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative building: blocks and items are not used up. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
