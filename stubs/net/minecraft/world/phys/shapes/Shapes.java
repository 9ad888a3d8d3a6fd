// Stand-in for Minecraft 1.21.1's Shapes (host stub, not the game's code).
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        // Reversed corners are swapped by AABB here, while the game's Shapes.box throws
        // IllegalArgumentException when a min exceeds its max.
        return create(new AABB(x0, y0, z0, x1, y1, z1));
    }

    public static VoxelShape create(AABB box) { return new VoxelShape(List.of(box)); }

    public static VoxelShape or(VoxelShape first, VoxelShape... rest) {
        List<AABB> all = new ArrayList<>(first.boxes);
        for (VoxelShape s : rest) all.addAll(s.boxes);
        return new VoxelShape(all);
    }
}
