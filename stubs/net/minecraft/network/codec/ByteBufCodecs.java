// Stand-in for Minecraft 1.21.1's ByteBufCodecs (host stub, not the game's code).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;

/** Stream codecs for plain values on any ByteBuf. Sizes over their maximum are refused both ways. */
public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);

    static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return StreamCodec.of((b, v) -> {
            // The game throws netty's EncoderException for an oversize array rather than
            // IllegalArgumentException.
            if (v.length > maxSize) throw new IllegalArgumentException("ByteArray with size " + v.length + " is bigger than allowed " + maxSize);
            FriendlyByteBuf.writeByteArray(b, v);
        }, b -> FriendlyByteBuf.readByteArray(b, maxSize));
    }

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf8(b, s, maxLength), b -> FriendlyByteBuf.readUtf8(b, maxLength));
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element, int maxSize) {
        return StreamCodec.of((b, c) -> {
            // Oversize counts throw IllegalArgumentException on write and IllegalStateException on
            // read here; the game throws netty's EncoderException and DecoderException.
            if (c.size() > maxSize) throw new IllegalArgumentException(c.size() + " elements exceeded max size of: " + maxSize);
            VarInt.write(b, c.size());
            for (V v : c) element.encode(b, v);
        }, b -> {
            int n = VarInt.read(b);
            if (n < 0 || n > maxSize) throw new IllegalStateException(n + " elements exceeded max size of: " + maxSize);
            C c = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < n; i++) c.add(element.decode(b));
            return c;
        });
    }

    /** A var-int count, then the elements; a longer list is refused on write and on read. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> collection(ArrayList::new, codec, maxSize);
    }
}
