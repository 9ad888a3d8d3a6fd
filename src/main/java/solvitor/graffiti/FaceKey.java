/*
 * Identifies a cell on a block face by packed position, face direction and depth step, and
 * converts between face coordinates and world points. at() places face coordinates u,v of a depth
 * layer in the world, depthIn() recovers the layer from a value read with planeOf(), and surface()
 * tests a point against a block's shape boxes.
 */
package solvitor.graffiti;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** immutable cell identity: packed block position, face direction and depth step. */
public record FaceKey(long pos, int dir, int depth) {
    public static final int RES = 32;
    public static final int STEPS = 64;
    public static FaceKey of(BlockPos pos, Direction dir, int depth) {
        return new FaceKey(pos.asLong(), dir.get3DDataValue(), depth);
    }
    public BlockPos blockPos() { return BlockPos.of(pos); }
    public Direction direction() { return Direction.from3DDataValue(dir); }
    public long chunk() {
        // Shifting right by 4 floors the block coordinates to chunk coordinates, so x = -1 lands
        // in chunk -1.
        return ChunkPos.asLong(BlockPos.getX(pos) >> 4, BlockPos.getZ(pos) >> 4);
    }
    public static Vec3 at(BlockPos b, Direction d, int depth, double u, double v) {
        Vec3 p = (switch (d) {
            case NORTH -> new Vec3(b.getX() + 1 - u, b.getY() + 1 - v, b.getZ());
            case SOUTH -> new Vec3(b.getX() + u, b.getY() + 1 - v, b.getZ() + 1);
            case WEST  -> new Vec3(b.getX(), b.getY() + 1 - v, b.getZ() + u);
            case EAST  -> new Vec3(b.getX() + 1, b.getY() + 1 - v, b.getZ() + 1 - u);
            case UP    -> new Vec3(b.getX() + u, b.getY() + 1, b.getZ() + v);
            case DOWN  -> new Vec3(b.getX() + u, b.getY(), b.getZ() + 1 - v);
        });
        if (depth == 0) return p;
        // Each depth step sinks the point 1/STEPS of a block against the face normal; depth 32
        // moves an EAST point 0.5 along -x.
        double k = depth / (double) STEPS;
        return p.subtract(d.getStepX() * k, d.getStepY() * k, d.getStepZ() * k);
    }
    public static double planeOf(Direction d, Vec3 p) {
        return switch (d.getAxis()) { case X -> p.x; case Y -> p.y; case Z -> p.z; };
    }
    /** inverse of at()'s depth-along-normal: which depth step a plane value lies on, or -1 if none. */
    public static int depthIn(BlockPos b, Direction d, double plane) {
        int c = switch (d.getAxis()) { case X -> b.getX(); case Y -> b.getY(); case Z -> b.getZ(); };
        // Distance inward from the face: EAST face of block x = 10, plane 10.75 gives 0.25, times
        // 64 is step 16.
        double local = d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? c + 1 - plane : plane - c;
        double steps = local * STEPS;
        int k = (int) Math.round(steps);
        // Off a whole step by more than 0.05, or outside 0..STEPS-1, yields -1.
        return k < 0 || k >= STEPS || Math.abs(steps - k) > 0.05 ? -1 : k;
    }
    public static boolean surface(List<AABB> boxes, BlockPos b, Direction d, Vec3 w) {
        // Probes 0.002 inside and outside the face in block-local coordinates.
        double ix = w.x - b.getX() - d.getStepX() * 0.002;
        double iy = w.y - b.getY() - d.getStepY() * 0.002;
        double iz = w.z - b.getZ() - d.getStepZ() * 0.002;
        double ox = w.x - b.getX() + d.getStepX() * 0.002;
        double oy = w.y - b.getY() + d.getStepY() * 0.002;
        double oz = w.z - b.getZ() + d.getStepZ() * 0.002;
        boolean in = false;
        for (AABB a : boxes) {
            // A box holding the outer probe covers the face, whatever other boxes hold.
            if (a.contains(ox, oy, oz)) return false;
            if (a.contains(ix, iy, iz)) in = true;
        }
        return in;
    }
}
