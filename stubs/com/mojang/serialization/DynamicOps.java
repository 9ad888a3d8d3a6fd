// Stand-in for DataFixerUpper's DynamicOps (host stub, not the library's code).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * A data format codecs write to and read from. Maps are string-keyed here (the host's NBT is the
 * only format), kept in insertion order.
 */
public interface DynamicOps<T> {
    T createNumeric(Number n);

    default T createInt(int v) { return createNumeric(v); }

    T createString(String value);

    T createList(Stream<T> input);

    /** Host-internal: a map value from string keys. */
    T createStringMap(Map<String, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** Host-internal: the entries of a map value. */
    DataResult<Map<String, T>> getStringMap(T input);
}
