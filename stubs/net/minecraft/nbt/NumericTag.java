// Stand-in for Minecraft 1.21.1's NumericTag (host stub, not the game's code).
package net.minecraft.nbt;

/** A number tag. Immutable, so copy() returns itself. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return getAsNumber().toString(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.getId() == getId() && n.getAsNumber().equals(getAsNumber()); }
    @Override public int hashCode() { return getAsNumber().hashCode() * 31 + getId(); }
}
