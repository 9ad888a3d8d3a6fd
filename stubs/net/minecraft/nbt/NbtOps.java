// Stand-in for Minecraft 1.21.1's NbtOps (host stub, not the game's code).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** Codecs' NBT format: numbers as their tags, strings, lists as ListTag, maps as CompoundTag. */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    /**
     * Picks the tag by boxed type; the game's createNumeric always makes a DoubleTag, leaving
     * typed tags to its createInt and similar overrides.
     */
    @Override public Tag createNumeric(Number n) {
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Short s) return ShortTag.valueOf(s);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        if (n instanceof Double d) return DoubleTag.valueOf(d);
        return IntTag.valueOf(n.intValue());
    }

    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override public Tag createList(Stream<Tag> input) {
        ListTag l = new ListTag();
        // Mixed element types throw here; the game's NbtOps wraps them, and builds array tags from
        // all bytes, ints or longs.
        input.forEach(l::add);
        return l;
    }

    @Override public Tag createStringMap(Map<String, Tag> map) {
        CompoundTag c = new CompoundTag();
        map.forEach(c::put);
        return c;
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(l.stream());
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.getAsIntArray()).mapToObj(IntTag::valueOf));
        if (input instanceof LongArrayTag a) return DataResult.success(LongStream.of(a.getAsLongArray()).mapToObj(LongTag::valueOf));
        if (input instanceof ByteArrayTag a) {
            byte[] b = a.getAsByteArray();
            return DataResult.success(IntStream.range(0, b.length).mapToObj(i -> ByteTag.valueOf(b[i])));
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override public DataResult<Map<String, Tag>> getStringMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> m = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) m.put(k, c.get(k));
        return DataResult.success(m);
    }

    @Override public String toString() { return "NBT"; }
}
