// Stand-in for Minecraft 1.21.1's ListTag (host stub, not the game's code).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type (the type of the first element added). Typed getters give defaults. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {}

    public byte getElementType() { return type; }

    private void check(Tag t) {
        if (type == TAG_END) type = t.getId();
        else if (t.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { check(t); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
    /**
     * The element type stays set when the list empties, so adding another type later still throws;
     * the game resets it to TAG_END once the list is empty.
     */
    @Override public Tag remove(int i) { return list.remove(i); }

    private Tag at(int i) { return i >= 0 && i < list.size() ? list.get(i) : null; }

    public CompoundTag getCompound(int i) { return at(i) instanceof CompoundTag t ? t : new CompoundTag(); }
    public String getString(int i) { Tag t = at(i); return t == null ? "" : t instanceof StringTag s ? s.getAsString() : t.toString(); }
    public int[] getIntArray(int i) { return at(i) instanceof IntArrayTag t ? t.getAsIntArray() : new int[0]; }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        c.type = type;
        return c;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public String getAsString() { return toString(); }
    @Override public String toString() { return list.toString(); }
}
