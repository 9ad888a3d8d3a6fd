// Stand-in for Minecraft 1.21.1's DataComponentType (host stub, not the game's code).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * A kind of item data: its persistent codec (saved with the stack; null if not saved) and its
 * network codec (sent to clients).
 */
public interface DataComponentType<T> {
    @Nullable Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> c = codec();
        if (c == null) throw new IllegalStateException(this + " is not a persistent component");
        return c;
    }

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default boolean isTransient() { return codec() == null; }

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        @Nullable private Codec<T> codec;
        @Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> c = codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> s = streamCodec;
            if (c == null && s == null) throw new IllegalStateException("Component needs a codec or a stream codec");
            return new DataComponentType<>() {
                @Override public Codec<T> codec() { return c; }

                @Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                    if (s == null) throw new IllegalStateException("Component is not network synchronized");
                    return s;
                }

                @Override public String toString() { return "DataComponentType[" + (c != null ? "persistent" : "") + (s != null ? " synced" : "") + "]"; }
            };
        }
    }
}
