// Stand-in for NeoForge's ServerTickEvent (host stub, not the game's code).
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public static class Post extends ServerTickEvent {
        /**
         * hasTime is dropped here, unlike NeoForge's hasTime() accessor.
         */
        public Post(BooleanSupplier hasTime, MinecraftServer server) { super(server); }
    }
}
