// Stand-in for Minecraft 1.21.1's LongArrayTag (host stub, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsLongArray() { return data; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Gives [L;1, 2]; the game writes [L;1L,2L], with L suffixes and no spaces.
     */
    @Override public String toString() { return "[L;" + Arrays.toString(data).replace("[", "").replace("]", "") + "]"; }
}
