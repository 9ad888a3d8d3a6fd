// Stand-in for DataFixerUpper's RecordCodecBuilder (host stub, not the library's code).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function7;
import com.mojang.datafixers.util.Function12;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record codec (its map codec and getter). {@code create(i -> i.group(fields...).apply(i, ctor))}
 * builds a codec that writes every field and reads them back into the constructor.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    private DataResult<Void> encodeFrom(O record, DynamicOps<Object> ops, Map<String, Object> out) {
        return codec.encode(getter.apply(record), ops, out);
    }

    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> ctor) {
        return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
            @Override public DataResult<O> decode(DynamicOps<Object> ops, Map<String, Object> in) {
                Object[] a = new Object[fields.size()];
                for (int i = 0; i < a.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, in);
                    // Stops at the first field that fails, so only its error is reported;
                    // DataFixerUpper decodes every field and joins all their errors.
                    if (r.isError()) return r.castError();
                    a[i] = r.getOrThrow();
                }
                return DataResult.success(ctor.apply(a));
            }

            @Override public DataResult<Void> encode(O value, DynamicOps<Object> ops, Map<String, Object> out) {
                for (RecordCodecBuilder<O, ?> f : fields) {
                    DataResult<Void> r = f.encodeFrom(value, ops, out);
                    // Stops at the first field that fails to encode and leaves the fields already
                    // written in out; DataFixerUpper's record builder goes on and joins the
                    // errors.
                    if (r.isError()) return r;
                }
                return DataResult.success(null);
            }
        });
    }

    public static final class Instance<O> {
        /**
         * Only 2, 4, 5, 7 or 12 fields can be grouped here; DataFixerUpper's Instance groups any
         * count from 1 up to 16.
         */
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) { return new P2<>(List.of(t1, t2)); }
        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) { return new P4<>(List.of(t1, t2, t3, t4)); }
        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) { return new P5<>(List.of(t1, t2, t3, t4, t5)); }
        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) { return new P7<>(List.of(t1, t2, t3, t4, t5, t6, t7)); }
        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9, RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12) { return new P12<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12)); }
    }

    public record P2<O, T1, T2>(List<RecordCodecBuilder<O, ?>> fields) {
        /**
         * The Instance argument is ignored here; DataFixerUpper's apply builds the record through
         * it.
         */
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<T1, T2, O> f) { return build(fields, a -> f.apply((T1) a[0], (T2) a[1])); }
    }

    public record P4<O, T1, T2, T3, T4>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<T1, T2, T3, T4, O> f) { return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3])); }
    }

    public record P5<O, T1, T2, T3, T4, T5>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function5<T1, T2, T3, T4, T5, O> f) { return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4])); }
    }

    public record P7<O, T1, T2, T3, T4, T5, T6, T7>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function7<T1, T2, T3, T4, T5, T6, T7, O> f) { return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6])); }
    }

    public record P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, O> f) { return build(fields, a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9], (T11) a[10], (T12) a[11])); }
    }
}
