// Stand-in for NeoForge's FMLEnvironment (host stub, not the game's code).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The host always runs as a client with an integrated server. */
public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
