// Stand-in for Minecraft 1.21.1's KeyboardHandler (host stub, not the game's code).
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

/**
 * The keyboard: a clipboard, the keys held down, and key/char input routed to the open screen as
 * the game does. Tests act as the player with {@link #press}, {@link #type}, {@link #hold} and
 * {@link #setModifiers}; Screen.hasShiftDown/hasControlDown read the held keys.
 */
public class KeyboardHandler {
    private final Minecraft minecraft;
    /**
     * Held keys are tracked from the events seen here; the game asks GLFW for a key's state.
     */
    private final Set<Integer> down = new HashSet<>();
    /**
     * The clipboard is this field, not the system clipboard the game reads through GLFW.
     */
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }

    public boolean isKeyDown(int key) {
        return down.contains(key);
    }

    /** GLFW modifier bits from the held keys. */
    public int modifiers() {
        int m = 0;
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT)) m |= GLFW.GLFW_MOD_SHIFT;
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL)) m |= GLFW.GLFW_MOD_CONTROL;
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT)) m |= GLFW.GLFW_MOD_ALT;
        if (isKeyDown(GLFW.GLFW_KEY_LEFT_SUPER) || isKeyDown(GLFW.GLFW_KEY_RIGHT_SUPER)) m |= GLFW.GLFW_MOD_SUPER;
        return m;
    }

    /** A key event as GLFW sends it (action GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE). */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (action == GLFW.GLFW_RELEASE) down.remove(key);
        else down.add(key);
        var screen = minecraft.screen;
        // With no screen the key is dropped; the game would feed it to key bindings and its own
        // shortcuts.
        if (screen == null) return;
        if (action == GLFW.GLFW_RELEASE) screen.keyReleased(key, scanCode, modifiers);
        else screen.keyPressed(key, scanCode, modifiers);
    }

    /** A typed character as GLFW sends it. */
    public void charTyped(long window, int codePoint, int modifiers) {
        var screen = minecraft.screen;
        if (screen == null) return;
        if (Character.charCount(codePoint) == 1) {
            screen.charTyped((char) codePoint, modifiers);
        } else {
            for (char c : Character.toChars(codePoint)) screen.charTyped(c, modifiers);
        }
    }

    /** Host: press and release a key with the modifiers of the keys held. */
    public void press(int key) {
        keyPress(0L, key, 0, GLFW.GLFW_PRESS, modifiers());
        keyPress(0L, key, 0, GLFW.GLFW_RELEASE, modifiers());
    }

    /** Host: hold a key down (true) or let it go (false), without a press routed for modifiers. */
    public void hold(int key, boolean held) {
        keyPress(0L, key, 0, held ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, modifiers());
    }

    /** Host: hold or release Shift and Control (left keys). */
    public void setModifiers(boolean shift, boolean control) {
        if (shift != isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT)) hold(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
        if (control != isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL)) hold(GLFW.GLFW_KEY_LEFT_CONTROL, control);
    }

    /** Host: type text, one character event per code point. */
    public void type(String text) {
        text.codePoints().forEach(cp -> charTyped(0L, cp, modifiers()));
    }
}
