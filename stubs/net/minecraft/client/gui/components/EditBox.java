// Stand-in for Minecraft 1.21.1's EditBox (host stub, not the game's code).
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field: takes characters and editing keys while visible and focused;
 * a click focuses it (through the screen) and places the caret; Shift extends the selection;
 * Ctrl+A/C/X/V use the keyboard handler's clipboard.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    @Nullable private Component hint;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public String getValue() {
        return value;
    }

    public String getHighlighted() {
        int a = Math.min(cursorPos, highlightPos), b = Math.max(cursorPos, highlightPos);
        return value.substring(a, b);
    }

    public void insertText(String text) {
        int a = Math.min(cursorPos, highlightPos), b = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (b - a);
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        value = value.substring(0, a) + add + value.substring(b);
        setCursorPosition(a + add.length());
        setHighlightPos(cursorPos);
    }

    private static boolean allowed(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    /** Deletes count characters from the caret (negative: backwards), or the selection. */
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int to = Math.max(0, Math.min(value.length(), cursorPos + count));
        int a = Math.min(cursorPos, to), b = Math.max(cursorPos, to);
        if (a == b) return;
        value = value.substring(0, a) + value.substring(b);
        setCursorPosition(a);
        setHighlightPos(a);
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) setHighlightPos(cursorPos);
    }

    public void moveCursorToStart(boolean select) {
        moveCursorTo(0, select);
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (allowed(c)) {
            insertText(Character.toString(c));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = Screen.hasShiftDown();
        var keyboard = Minecraft.getInstance().keyboardHandler;
        if (Screen.isSelectAll(key)) {
            moveCursorToEnd(false);
            setHighlightPos(0);
            return true;
        }
        if (Screen.isCopy(key)) {
            keyboard.setClipboard(getHighlighted());
            return true;
        }
        if (Screen.isPaste(key)) {
            insertText(keyboard.getClipboard());
            return true;
        }
        if (Screen.isCut(key)) {
            keyboard.setClipboard(getHighlighted());
            insertText("");
            return true;
        }
        switch (key) {
            // Ctrl is ignored: Backspace, Delete and the arrows always act on one character, where
            // the game acts on whole words with Ctrl held.
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursorPos - 1, shift);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursorPos + 1, shift);
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart(shift);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The game also adds the scroll offset of the visible text, but this stub never scrolls,
        // so the caret is found from the start of the value.
        int x = (int) mouseX - getX() - 4;
        moveCursorTo(font.plainSubstrByWidth(value, Math.max(0, x)).length(), Screen.hasShiftDown());
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Unlike the game, no caret or selection highlight is drawn, and the text shown always
        // starts at the first character.
        g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? -1 : 0xFFA0A0A0);
        int tx = getX() + 4, ty = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, tx, ty, 0xFF808080);
        else g.drawString(font, font.plainSubstrByWidth(value, width - 8), tx, ty, textColor);
    }
}
