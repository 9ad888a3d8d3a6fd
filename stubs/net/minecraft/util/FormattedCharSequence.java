// Stand-in for Minecraft 1.21.1's FormattedCharSequence (host stub, not the game's code).
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

/** A sequence of styled code points, handed one by one to a sink. */
@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }

    /** Host-internal helper: the plain text of a sequence. */
    static String plain(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((pos, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}
