// Stand-in for Minecraft 1.21.1's MouseHandler (host stub, not the game's code).
package net.minecraft.client;

import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The mouse, in GUI-scaled coordinates (the screen's own units). Presses, moves with a button held
 * (drags), releases and the wheel go to the open screen as the game routes them; the wheel first
 * posts InputEvent.MouseScrollingEvent, which can cancel it. Tests use {@link #click},
 * {@link #press}, {@link #moveTo}, {@link #release}, {@link #drag} and {@link #scroll}.
 */
public class MouseHandler {
    private final Minecraft minecraft;
    private double x;
    private double y;
    private int held = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }

    /** Host: move the pointer; with a button held the screen gets a drag. */
    public void moveTo(double nx, double ny) {
        double dx = nx - x, dy = ny - y;
        if (dx == 0 && dy == 0) return; // the game only hears of the cursor when it moves
        x = nx;
        y = ny;
        var screen = minecraft.screen;
        if (screen == null) return;
        screen.mouseMoved(x, y);
        if (held >= 0) screen.mouseDragged(x, y, held, dx, dy);
    }

    /** Host: press a button at a point. */
    public void press(double px, double py, int button) {
        moveTo(px, py);
        held = button;
        // No ScreenEvent is posted around the screen's handlers, unlike the game.
        if (minecraft.screen != null) minecraft.screen.mouseClicked(x, y, button);
    }

    /** Host: release a button at a point. */
    public void release(double px, double py, int button) {
        moveTo(px, py);
        if (held == button) held = -1;
        if (minecraft.screen != null) minecraft.screen.mouseReleased(x, y, button);
    }

    /** Host: press and release a button at a point. */
    public void click(double px, double py, int button) {
        press(px, py, button);
        release(px, py, button);
    }

    /** Host: press at one point, move to another in steps, release there. */
    public void drag(double x0, double y0, double x1, double y1, int button, int steps) {
        press(x0, y0, button);
        for (int i = 1; i <= steps; i++) moveTo(x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        release(x1, y1, button);
    }

    /** Host: turn the wheel (vertical delta, positive is away from the player). */
    public void scroll(double delta) {
        scroll(0, delta);
    }

    public void scroll(double deltaX, double deltaY) {
        InputEvent.MouseScrollingEvent event = new InputEvent.MouseScrollingEvent(deltaY);
        // Posted even with a screen open, which the game does only when no screen is open.
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(x, y, deltaX, deltaY);
        } else if (minecraft.player != null && deltaY != 0) {
            var inv = minecraft.player.getInventory();
            inv.selected = Math.floorMod(inv.selected - (int) Math.signum(deltaY), 9);
        }
    }
}
