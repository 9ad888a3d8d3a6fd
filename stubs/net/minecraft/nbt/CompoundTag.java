// Stand-in for Minecraft 1.21.1's CompoundTag (host stub, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

/** Named tags. Getters return 0, "", empty arrays or a fresh empty tag for a missing key or a wrong type. */
public class CompoundTag implements Tag {
    /**
     * Insertion order is kept, so getAllKeys, write and toString follow it; the game's CompoundTag
     * stores entries in a HashMap with no fixed order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Nullable public Tag put(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void putByteArray(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag t && t.size() == 4; }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    @Nullable public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    private Number num(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0; }

    public byte getByte(String key) { return num(key).byteValue(); }
    public int getInt(String key) { return num(key).intValue(); }
    public long getLong(String key) { return num(key).longValue(); }
    public float getFloat(String key) { return num(key).floatValue(); }
    public double getDouble(String key) { return num(key).doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public byte[] getByteArray(String key) { return tags.get(key) instanceof ByteArrayTag t ? t.getAsByteArray() : new byte[0]; }
    public int[] getIntArray(String key) { return tags.get(key) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0]; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    /** The list under {@code key} if its elements are of {@code type} (or it is empty), else a new empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type)) return l;
        return new ListTag();
    }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    /** Copies {@code other}'s entries into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys are printed bare; the game's text form puts quotes around a key that is not a plain
        // word.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
