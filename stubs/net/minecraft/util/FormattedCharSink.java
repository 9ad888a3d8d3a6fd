// Stand-in for Minecraft 1.21.1's FormattedCharSink (host stub, not the game's code).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives styled code points; return false to stop. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
