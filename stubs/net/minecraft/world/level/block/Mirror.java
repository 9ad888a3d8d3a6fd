// Stand-in for Minecraft 1.21.1's Mirror (host stub, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    /**
     * There is no NONE constant, unlike the game's Mirror.
     */
    LEFT_RIGHT, FRONT_BACK;

    /** The rotation this mirror amounts to for something facing d. */
    public Rotation getRotation(Direction d) {
        Direction.Axis a = d.getAxis();
        return this == LEFT_RIGHT && a == Direction.Axis.Z || this == FRONT_BACK && a == Direction.Axis.X
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
