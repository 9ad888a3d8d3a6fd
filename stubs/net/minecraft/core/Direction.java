// Stand-in for Minecraft 1.21.1's Direction (host stub, not the game's code).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN(0, -1, "down", 0, -1, 0), UP(1, -1, "up", 0, 1, 0), NORTH(2, 2, "north", 0, 0, -1),
    SOUTH(3, 0, "south", 0, 0, 1), WEST(4, 1, "west", -1, 0, 0), EAST(5, 3, "east", 1, 0, 0);

    private final int data3d, data2d, sx, sy, sz;
    private final String name;

    Direction(int data3d, int data2d, String name, int sx, int sy, int sz) {
        this.data3d = data3d; this.data2d = data2d; this.name = name; this.sx = sx; this.sy = sy; this.sz = sz;
    }

    public int get3DDataValue() { return data3d; }
    public int get2DDataValue() { return data2d; }
    public String getName() { return name; }
    public String getSerializedName() { return name; }
    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }
    public Vec3i getNormal() { return new Vec3i(sx, sy, sz); }

    public Axis getAxis() { return sx != 0 ? Axis.X : sy != 0 ? Axis.Y : Axis.Z; }
    public AxisDirection getAxisDirection() { return sx + sy + sz > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }

    public Direction getOpposite() { return from3DDataValue(data3d ^ 1); }

    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() { return getClockWise().getOpposite(); }

    public float toYRot() { return (data2d & 3) * 90f; }

    public static Direction from3DDataValue(int v) { return values()[Math.abs(v % 6)]; }

    public static Direction from2DDataValue(int v) {
        return switch (Math.abs(v % 4)) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }

    public static Direction fromYRot(double yRot) { return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3); }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        for (Direction d : values()) if (d.getAxis() == axis && d.getAxisDirection() == dir) return d;
        throw new IllegalArgumentException();
    }

    /** The direction closest to the given vector. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.sx + y * d.sy + z * d.sz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public static Direction getNearest(Vec3 v) { return getNearest(v.x, v.y, v.z); }

    public enum Axis implements Predicate<Direction> {
        X, Y, Z;
        public boolean isHorizontal() { return this != Y; }
        public boolean isVertical() { return this == Y; }
        public int choose(int x, int y, int z) { return this == X ? x : this == Y ? y : z; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
        @Override public boolean test(Direction d) { return d != null && d.getAxis() == this; }
        public String getSerializedName() { return name().toLowerCase(); }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
        public int getStep() { return step; }
        public AxisDirection opposite() { return this == POSITIVE ? NEGATIVE : POSITIVE; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));
        private final List<Direction> faces;
        Plane(List<Direction> faces) { this.faces = faces; }
        @Override public Iterator<Direction> iterator() { return faces.iterator(); }
        @Override public boolean test(Direction d) { return faces.contains(d); }
    }
}
