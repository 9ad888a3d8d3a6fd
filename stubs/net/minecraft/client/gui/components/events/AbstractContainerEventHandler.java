// Stand-in for Minecraft 1.21.1's AbstractContainerEventHandler (host stub, not the game's code).
package net.minecraft.client.gui.components.events;

import javax.annotation.Nullable;

/** Holds the focus and the drag flag; moving the focus tells the old and new child. */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    @Nullable private GuiEventListener focused;
    private boolean dragging;

    @Override
    public final boolean isDragging() {
        return dragging;
    }

    @Override
    public final void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Nullable
    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return false;
    }
}
