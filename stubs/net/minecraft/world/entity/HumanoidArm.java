// Stand-in for Minecraft 1.21.1's HumanoidArm (host stub, not the game's code).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;
}
