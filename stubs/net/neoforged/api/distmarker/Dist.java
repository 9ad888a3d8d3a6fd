// Stand-in for NeoForge's Dist (host stub, not the game's code).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
