// Stand-in for Minecraft 1.21.1's VertexSorting (host stub, not the game's code).
package com.mojang.blaze3d.vertex;

/** How quads are ordered before drawing; only named here. */
public final class VertexSorting {
    public static final VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting("distance_to_origin");
    public static final VertexSorting ORTHOGRAPHIC_Z = new VertexSorting("orthographic_z");

    /**
     * Only a name in this stub; it sorts nothing, unlike Minecraft's.
     */
    private final String name;

    private VertexSorting(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
