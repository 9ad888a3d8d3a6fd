// Stand-in for Minecraft 1.21.1's VarInt (host stub, not the game's code).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Variable-length int: 7 bits a byte, low bits first, high bit set on every byte but the last. */
public class VarInt {
    public static int read(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            // An over-long value throws IllegalStateException here; the game throws a plain
            // RuntimeException.
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return buf.writeByte(value);
    }
}
