// Stand-in for NeoForge's InputEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** The mouse wheel turned; cancelling it keeps it from the game (and the screen). */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY;

        /**
         * Only the vertical delta exists here, while NeoForge also gives the horizontal delta and
         * the mouse position.
         */
        public MouseScrollingEvent(double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() { return scrollDeltaY; }
    }
}
