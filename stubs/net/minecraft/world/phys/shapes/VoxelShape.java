// Stand-in for Minecraft 1.21.1's VoxelShape (host stub, not the game's code).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape as a plain list of boxes in block-local coordinates (0..1). */
public class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public List<AABB> toAabbs() { return boxes; }
    public boolean isEmpty() { return boxes.isEmpty(); }
    public VoxelShape optimize() { return this; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB a : boxes) b = b.minmax(a);
        return b;
    }

    /** The nearest box this segment enters, with the shape placed at {@code pos}; null for none. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestT = Double.MAX_VALUE;
        double[] t = {0};
        for (AABB b : boxes) {
            // A segment starting inside a box gets no hit from that box here, while the game's
            // clip reports an inside hit near the start.
            Direction face = b.move(pos).clipFace(from, to, t);
            if (face != null && t[0] < bestT) {
                bestT = t[0];
                best = new BlockHitResult(from.lerp(to, t[0]), face, pos, false);
            }
        }
        return best;
    }
}
