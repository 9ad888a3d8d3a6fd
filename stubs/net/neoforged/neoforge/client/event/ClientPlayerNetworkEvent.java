// Stand-in for NeoForge's ClientPlayerNetworkEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client is leaving the world (posted by Minecraft.disconnect). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
