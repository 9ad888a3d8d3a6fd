// Stand-in for Minecraft 1.21.1's LevelResource (host stub, not the game's code).
package net.minecraft.world.level.storage;

/** A place inside the world folder. */
public class LevelResource {
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) { this.id = id; }

    public String getId() { return id; }
}
