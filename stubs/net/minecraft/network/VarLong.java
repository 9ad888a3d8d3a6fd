// Stand-in for Minecraft 1.21.1's VarLong (host stub, not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length long, laid out like {@link VarInt}. */
public class VarLong {
    public static long read(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            // An over-long value throws IllegalStateException here; the game throws a plain
            // RuntimeException.
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return buf.writeByte((int) value);
    }
}
