// Stand-in for Minecraft 1.21.1's Axis (host stub, not the game's code).
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis giving JOML quaternions. */
@FunctionalInterface
public interface Axis {
    Axis XP = r -> new Quaternionf().rotationX(r);
    Axis YP = r -> new Quaternionf().rotationY(r);
    Axis ZP = r -> new Quaternionf().rotationZ(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
