// Stand-in for NeoForge's RenderFrameEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted each frame on NeoForge.EVENT_BUS. */
public abstract class RenderFrameEvent extends Event {
    /** Before the frame is drawn. */
    public static class Pre extends RenderFrameEvent {
    }
}
