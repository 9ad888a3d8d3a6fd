// Stand-in for Minecraft 1.21.1's Rotation (host stub, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    /**
     * The game's quarter-turn rotations are absent.
     */
    NONE, CLOCKWISE_180;

    public Direction rotate(Direction d) {
        return this == CLOCKWISE_180 && d.getAxis() != Direction.Axis.Y ? d.getOpposite() : d;
    }
}
