// Stand-in for NeoForge's RenderFrameEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted around each frame on NeoForge.EVENT_BUS. */
public abstract class RenderFrameEvent extends Event {
    private final float partialTick;

    protected RenderFrameEvent(float partialTick) {
        this.partialTick = partialTick;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** Before the frame is drawn. */
    public static class Pre extends RenderFrameEvent {
        public Pre(float partialTick) {
            super(partialTick);
        }
    }

    /** After the frame is drawn. */
    public static class Post extends RenderFrameEvent {
        public Post(float partialTick) {
            super(partialTick);
        }
    }
}
