// Stand-in for Minecraft 1.21.1's Font (host stub, not the game's code).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Text measuring with fixed, deterministic advances (a 5 px glyph plus 1 px spacing for most
 * characters, narrower ones for i, l, punctuation and space; bold adds 1 px per character).
 */
public class Font {
    public final int lineHeight = 9;

    /** The advance of one character in GUI pixels. */
    public static int advance(int codePoint, boolean bold) {
        int w = switch (codePoint) {
            case ' ' -> 4;
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 'I', 't', '[', ']', '(', ')', '{', '}', '"', '*' -> 4;
            case 'f', 'k', '<', '>' -> 5;
            case '@', '~' -> 7;
            // Every other printable code point counts 6, where the game reads its width from the
            // font's glyphs.
            default -> codePoint < 32 ? 0 : 6;
        };
        return w + (bold && w > 0 ? 1 : 0);
    }

    public int width(String text) {
        if (text == null) return 0;
        int[] w = {0};
        // Each character counts, § codes included; the game skips formatting codes and applies
        // their bold.
        text.codePoints().forEach(cp -> w[0] += advance(cp, false));
        return w[0];
    }

    public int width(FormattedText text) {
        return width(order(text));
    }

    public int width(FormattedCharSequence seq) {
        int[] w = {0};
        seq.accept((index, style, cp) -> {
            w[0] += advance(cp, style.isBold());
            return true;
        });
        return w[0];
    }

    /** The plain characters of a sequence. */
    public static String plain(FormattedCharSequence seq) {
        return FormattedCharSequence.plain(seq);
    }

    private static FormattedCharSequence order(FormattedText text) {
        // Text that is not a Component loses its styles here; the game keeps them.
        return text instanceof Component c ? c.getVisualOrderText() : FormattedCharSequence.forward(text.getString(), Style.EMPTY);
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        int w = 0;
        if (tail) {
            int i = text.length();
            while (i > 0) {
                int cp = text.codePointBefore(i);
                if (w + advance(cp, false) > maxWidth) break;
                w += advance(cp, false);
                i -= Character.charCount(cp);
            }
            return text.substring(i);
        }
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if (w + advance(cp, false) > maxWidth) break;
            w += advance(cp, false);
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    private record Ch(int cp, Style style) {
        int width() {
            return advance(cp, style.isBold());
        }
    }

    /**
     * Word-wraps the text to lines no wider than maxWidth, breaking at spaces (a space at a break
     * is dropped) and at line breaks; a word longer than a line is broken where it overflows.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Ch> chars = new ArrayList<>();
        order(text).accept((i, style, cp) -> chars.add(new Ch(cp, style)));
        List<FormattedCharSequence> out = new ArrayList<>();
        List<Ch> line = new ArrayList<>();
        int lineW = 0;
        int lastSpace = -1;
        for (Ch c : chars) {
            if (c.cp == '\n') {
                out.add(sequence(line));
                line = new ArrayList<>();
                lineW = 0;
                lastSpace = -1;
                continue;
            }
            if (lineW + c.width() > maxWidth && !line.isEmpty()) {
                if (c.cp == ' ') {
                    out.add(sequence(line));
                    line = new ArrayList<>();
                    lineW = 0;
                    lastSpace = -1;
                    continue;
                }
                List<Ch> rest = new ArrayList<>();
                if (lastSpace >= 0) {
                    rest.addAll(line.subList(lastSpace + 1, line.size()));
                    line = new ArrayList<>(line.subList(0, lastSpace));
                }
                out.add(sequence(line));
                line = rest;
                lineW = 0;
                for (Ch r : rest) lineW += r.width();
                lastSpace = -1;
            }
            if (c.cp == ' ') lastSpace = line.size();
            line.add(c);
            lineW += c.width();
        }
        out.add(sequence(line));
        return out;
    }

    private static FormattedCharSequence sequence(List<Ch> chars) {
        List<Ch> copy = List.copyOf(chars);
        return sink -> {
            for (int i = 0; i < copy.size(); i++) if (!sink.accept(i, copy.get(i).style, copy.get(i).cp)) return false;
            return true;
        };
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        // Draws nothing; the returned end always adds 1, where the game adds it only for a shadow.
        return (int) x + width(text) + 1;
    }

    public enum DisplayMode {
        POLYGON_OFFSET
    }
}
