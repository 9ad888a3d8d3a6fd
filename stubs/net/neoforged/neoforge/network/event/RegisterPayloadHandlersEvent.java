// Stand-in for NeoForge's RegisterPayloadHandlersEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus once at load; mods register their payloads through {@link #registrar}. */
public class RegisterPayloadHandlersEvent extends Event {
    public RegisterPayloadHandlersEvent() {
        // This wipes all earlier payload registrations, which NeoForge's event does not do.
        NetworkRegistry.clear();
    }

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
