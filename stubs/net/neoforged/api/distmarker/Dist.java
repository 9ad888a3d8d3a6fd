// Stand-in for NeoForge's Dist (host stub, not the game's code).
package net.neoforged.api.distmarker;

/** The physical side a program runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
    public boolean isDedicatedServer() { return this == DEDICATED_SERVER; }
}
