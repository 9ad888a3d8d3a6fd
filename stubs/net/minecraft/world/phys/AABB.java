// Stand-in for Minecraft 1.21.1's AABB (host stub, not the game's code).
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * An axis-aligned box whose constructors sort each axis into min and max. Unlike the game's AABB,
 * it does not override equals or hashCode, so two boxes with the same bounds compare unequal and
 * act as different map keys.
 */
public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x0, double y0, double z0, double x1, double y1, double z1) {
        minX = Math.min(x0, x1); minY = Math.min(y0, y1); minZ = Math.min(z0, z1);
        maxX = Math.max(x0, x1); maxY = Math.max(y0, y1); maxZ = Math.max(z0, z1);
    }
    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }
    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }

    public static AABB ofSize(Vec3 c, double w, double h, double d) {
        return new AABB(c.x - w / 2, c.y - h / 2, c.z - d / 2, c.x + w / 2, c.y + h / 2, c.z + d / 2);
    }

    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB inflate(double dx, double dy, double dz) {
        return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz);
    }
    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }
    public AABB move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }
    public AABB minmax(AABB o) {
        return new AABB(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
                Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    public boolean intersects(AABB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }
    public boolean intersects(double x0, double y0, double z0, double x1, double y1, double z1) {
        return minX < x1 && maxX > x0 && minY < y1 && maxY > y0 && minZ < z1 && maxZ > z0;
    }
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }
    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }

    public double getXsize() { return maxX - minX; }
    public double getYsize() { return maxY - minY; }
    public double getZsize() { return maxZ - minZ; }
    public double getSize() { return (getXsize() + getYsize() + getZsize()) / 3; }
    public double min(Direction.Axis a) { return a.choose(minX, minY, minZ); }
    public double max(Direction.Axis a) { return a.choose(maxX, maxY, maxZ); }

    /** Where the segment from {@code from} to {@code to} first enters this box, if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] t = {0};
        Direction face = clipFace(from, to, t);
        return face == null ? Optional.empty() : Optional.of(from.lerp(to, t[0]));
    }

    /**
     * The face the segment enters this box through (slab method), with the entry fraction in t[0];
     * null when it misses. A start inside the box reports no hit.
     */
    public Direction clipFace(Vec3 from, Vec3 to, double[] t) {
        double t0 = 0, t1 = 1;
        Direction face = null;
        double[] s = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {minX, minY, minZ}, hi = {maxX, maxY, maxZ};
        Direction[][] faces = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-12) {
                if (s[i] < lo[i] || s[i] > hi[i]) return null;
                continue;
            }
            double a = (lo[i] - s[i]) / d[i], b = (hi[i] - s[i]) / d[i];
            Direction fa = faces[i][0];
            if (a > b) { double x = a; a = b; b = x; fa = faces[i][1]; }
            if (a > t0) { t0 = a; face = fa; }
            t1 = Math.min(t1, b);
            if (t0 > t1) return null;
        }
        if (face == null) return null;
        t[0] = t0;
        return face;
    }

    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
