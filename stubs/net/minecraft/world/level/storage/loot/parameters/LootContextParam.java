// Stand-in for Minecraft 1.21.1's LootContextParam (host stub, not the game's code).
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParam<T> {
    private final String name;

    public LootContextParam(String name) { this.name = name; }

    @Override public String toString() { return "<parameter " + name + ">"; }
}
