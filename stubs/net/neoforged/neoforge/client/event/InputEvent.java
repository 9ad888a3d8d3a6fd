// Stand-in for NeoForge's InputEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** The mouse wheel turned; cancelling it keeps it from the game (and the screen). */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaX;
        private final double scrollDeltaY;
        private final double mouseX;
        private final double mouseY;
        private final boolean leftDown;
        private final boolean middleDown;
        private final boolean rightDown;

        public MouseScrollingEvent(double scrollDeltaX, double scrollDeltaY, double mouseX, double mouseY,
                                   boolean leftDown, boolean middleDown, boolean rightDown) {
            this.scrollDeltaX = scrollDeltaX;
            this.scrollDeltaY = scrollDeltaY;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.leftDown = leftDown;
            this.middleDown = middleDown;
            this.rightDown = rightDown;
        }

        public double getScrollDeltaX() { return scrollDeltaX; }

        public double getScrollDeltaY() { return scrollDeltaY; }

        public double getMouseX() { return mouseX; }

        public double getMouseY() { return mouseY; }

        public boolean isLeftDown() { return leftDown; }

        public boolean isMiddleDown() { return middleDown; }

        public boolean isRightDown() { return rightDown; }
    }
}
