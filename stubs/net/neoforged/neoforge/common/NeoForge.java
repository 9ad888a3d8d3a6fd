// Stand-in for NeoForge's NeoForge class (host stub, not the game's code).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** Holds the game event bus (the real net.neoforged:bus). */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
