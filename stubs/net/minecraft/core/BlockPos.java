// Stand-in for Minecraft 1.21.1's BlockPos (host stub, not the game's code).
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC =
            StreamCodec.of((buf, pos) -> buf.writeLong(pos.asLong()), buf -> BlockPos.of(buf.readLong()));

    // 26 bits for x and z, 12 for y, as packed longs.
    private static final int XZ_BITS = 26, Y_BITS = 12;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static long asLong(int x, int y, int z) {
        return ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS)
                | ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS
                | ((long) y & ((1L << Y_BITS) - 1));
    }

    public long asLong() { return asLong(getX(), getY(), getZ()); }

    public static BlockPos of(long packed) {
        int x = (int) (packed << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    public static int getX(long packed) { return of(packed).getX(); }
    public static int getZ(long packed) { return of(packed).getZ(); }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Position p) { return containing(p.x(), p.y(), p.z()); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos above() { return relative(Direction.UP); }
    public BlockPos above(int n) { return relative(Direction.UP, n); }
    public BlockPos below() { return relative(Direction.DOWN); }
    public BlockPos south() { return relative(Direction.SOUTH); }
    public BlockPos west() { return relative(Direction.WEST); }
    public BlockPos east() { return relative(Direction.EAST); }
    public BlockPos immutable() { return this; }
    public Vec3 getCenter() { return Vec3.atCenterOf(this); }

    public double distToCenterSqr(Position p) { return getCenter().distanceToSqr(p.x(), p.y(), p.z()); }

    /** Every position in the box between the two corners, inclusive. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        // Positions come in a new list, with x changing fastest, then z, then y; Minecraft's
        // betweenClosed walks x, then y, then z, and reuses one mutable position that callers must
        // copy with immutable().
        List<BlockPos> out = new ArrayList<>();
        for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
            for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
                    out.add(new BlockPos(x, y, z));
        return out;
    }

}
