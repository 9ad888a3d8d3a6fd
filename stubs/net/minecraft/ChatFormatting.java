// Stand-in for Minecraft 1.21.1's ChatFormatting (host stub, not the game's code).
package net.minecraft;

import javax.annotation.Nullable;

public enum ChatFormatting {
    /**
     * Only seven of the game's formatting codes exist here.
     */
    GRAY('7', 0xAAAAAA), DARK_GRAY('8', 0x555555), RED('c', 0xFF5555), YELLOW('e', 0xFFFF55),
    BOLD('l', null), UNDERLINE('n', null), ITALIC('o', null);

    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    @Nullable public Integer getColor() { return color; }

    @Override public String toString() { return "\u00a7" + code; }
}
