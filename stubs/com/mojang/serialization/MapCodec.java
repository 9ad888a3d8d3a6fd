// Stand-in for DataFixerUpper's MapCodec (host stub, not the library's code).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/** Reads and writes a value as entries of a map (a record's fields). */
public abstract class MapCodec<A> {
    /** Host-internal core: read the value from the map's entries. */
    public abstract DataResult<A> decode(DynamicOps<Object> ops, Map<String, Object> in);

    /** Host-internal core: add the value's entries to {@code out}. */
    public abstract DataResult<Void> encode(A value, DynamicOps<Object> ops, Map<String, Object> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** The map as a whole value. */
    public Codec<A> codec() {
        return Codec.simple((o, v) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            return encode(v, o, out).map(x -> o.createStringMap(out));
        }, (o, t) -> o.getStringMap(t).flatMap(m -> decode(o, m)));
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public DataResult<S> decode(DynamicOps<Object> ops, Map<String, Object> in) { return self.decode(ops, in).map(to); }
            @Override public DataResult<Void> encode(S value, DynamicOps<Object> ops, Map<String, Object> out) { return self.encode(from.apply(value), ops, out); }
        };
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public DataResult<A> decode(DynamicOps<Object> ops, Map<String, Object> in) { return DataResult.success(value.get()); }
            @Override public DataResult<Void> encode(A v, DynamicOps<Object> ops, Map<String, Object> out) { return DataResult.success(null); }
        };
    }
}
