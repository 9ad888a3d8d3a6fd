// Stand-in for Minecraft 1.21.1's Direction (host stub, not the game's code).
package net.minecraft.core;

import java.util.List;
import java.util.function.Predicate;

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
    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }

    public Axis getAxis() { return sx != 0 ? Axis.X : sy != 0 ? Axis.Y : Axis.Z; }
    public AxisDirection getAxisDirection() { return sx + sy + sz > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }

    public Direction getOpposite() { return from3DDataValue(data3d ^ 1); }

    public float toYRot() { return (data2d & 3) * 90f; }

    public static Direction from3DDataValue(int v) { return values()[Math.abs(v % 6)]; }

    public static Direction from2DDataValue(int v) {
        return switch (Math.abs(v % 4)) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }

    /** The direction closest to the given vector. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below every dot product makes a zero vector give DOWN, the first value;
        // Minecraft starts at Float.MIN_VALUE, so a zero vector stays NORTH there.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.sx + y * d.sy + z * d.sz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;
        public boolean isHorizontal() { return this != Y; }
        public double choose(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);
        private final int step;
        AxisDirection(int step) { this.step = step; }
        public int getStep() { return step; }
    }

    public enum Plane implements Predicate<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));
        private final List<Direction> faces;
        Plane(List<Direction> faces) { this.faces = faces; }
        @Override public boolean test(Direction d) { return faces.contains(d); }
    }
}
