// Stand-in for Minecraft 1.21.1's DataComponentType (host stub, not the game's code).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A kind of item data: its persistent codec (saved with the stack; null if not saved). */
public interface DataComponentType<T> {
    @Nullable Codec<T> codec();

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
            // Minecraft's build instead derives a missing stream codec from the persistent codec
            // and throws NullPointerException only when both are absent.
            if (c == null && s == null) throw new IllegalStateException("Component needs a codec or a stream codec");
            return new DataComponentType<>() {
                @Override public Codec<T> codec() { return c; }

                @Override public String toString() { return "DataComponentType[" + (c != null ? "persistent" : "") + (s != null ? " synced" : "") + "]"; }
            };
        }
    }
}
