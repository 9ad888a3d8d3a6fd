// Stand-in for DataFixerUpper's DataResult (host stub, not the library's code).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Either a value (success, possibly null) or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    /**
     * Errors here hold only a message; DataFixerUpper's errors can also keep a partial result and
     * a lifecycle.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }

    public R getOrThrow() {
        if (isError()) throw new IllegalStateException(error);
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return isSuccess() ? success(f.apply(value)) : (DataResult<T>) this;
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return isSuccess() ? f.apply(value) : (DataResult<T>) this;
    }

    public DataResult<R> mapError(UnaryOperator<String> f) { return isSuccess() ? this : new DataResult<>(null, f.apply(error)); }

    /** Host-internal: an error result retyped. */
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> castError() { return (DataResult<T>) this; }

    @Override
    public String toString() { return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error + "]"; }
}
