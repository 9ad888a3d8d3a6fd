// Stand-in for DataFixerUpper's Codec (host stub, not the library's code).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Turns values into a {@link DynamicOps} format and back. The host's core works on the erased format
 * (write / read); encodeStart and parse are the typed entry points callers use.
 */
public interface Codec<A> {
    /** Host-internal core: encode {@code value} with {@code ops}. */
    DataResult<Object> write(DynamicOps<Object> ops, A value);

    /** Host-internal core: decode {@code input} with {@code ops}. */
    DataResult<A> read(DynamicOps<Object> ops, Object input);

    @SuppressWarnings({"unchecked", "rawtypes"})
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return (DataResult<T>) (DataResult) write((DynamicOps<Object>) (DynamicOps) ops, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return read((DynamicOps<Object>) (DynamicOps) ops, input);
    }

    /** Host-internal: a codec from its two halves. */
    static <A> Codec<A> simple(BiFunction<DynamicOps<Object>, A, DataResult<Object>> writer,
                               BiFunction<DynamicOps<Object>, Object, DataResult<A>> reader) {
        return new Codec<>() {
            @Override public DataResult<Object> write(DynamicOps<Object> ops, A value) { return writer.apply(ops, value); }
            @Override public DataResult<A> read(DynamicOps<Object> ops, Object input) { return reader.apply(ops, input); }
        };
    }

    Codec<Integer> INT = simple((o, v) -> DataResult.success(o.createInt(v)), (o, t) -> o.getNumberValue(t).map(Number::intValue));
    Codec<String> STRING = simple((o, v) -> DataResult.success(o.createString(v)), DynamicOps::getStringValue);

    default Codec<List<A>> listOf() {
        return simple((o, list) -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) {
                DataResult<Object> r = write(o, a);
                if (r.isError()) return r;
                out.add(r.getOrThrow());
            }
            return DataResult.success(o.createList(out.stream()));
        }, (o, t) -> o.getStream(t).flatMap(s -> {
            List<A> out = new ArrayList<>();
            for (Object e : (Iterable<Object>) s::iterator) {
                DataResult<A> r = read(o, e);
                // Stops at the first bad element; DataFixerUpper's list codec reads every element
                // and keeps the good ones as a partial result.
                if (r.isError()) return r.castError();
                out.add(r.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableList(out));
        }));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public DataResult<A> decode(DynamicOps<Object> ops, java.util.Map<String, Object> in) {
                Object v = in.get(name);
                if (v == null) return DataResult.error(() -> "No key " + name + " in " + in);
                // The field name is put in front of the element's error here; DataFixerUpper's
                // field decoder passes the element's error on unchanged.
                return self.read(ops, v).mapError(e -> name + ": " + e);
            }

            @Override public DataResult<Void> encode(A value, DynamicOps<Object> ops, java.util.Map<String, Object> out) {
                return self.write(ops, value).map(t -> { out.put(name, t); return null; });
            }
        };
    }

    /** A missing key reads as the default; the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public DataResult<Optional<A>> decode(DynamicOps<Object> ops, java.util.Map<String, Object> in) {
                Object v = in.get(name);
                if (v == null) return DataResult.success(Optional.empty());
                return self.read(ops, v).mapError(e -> name + ": " + e).map(Optional::ofNullable);
            }

            @Override public DataResult<Void> encode(Optional<A> value, DynamicOps<Object> ops, java.util.Map<String, Object> out) {
                if (value.isEmpty()) return DataResult.success(null);
                return self.write(ops, value.get()).map(t -> { out.put(name, t); return null; });
            }
        };
    }
}
