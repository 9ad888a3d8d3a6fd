package solvitor.page;

import java.util.function.IntUnaryOperator;

/**
 * The per-row style word: a small int carrying a size, an alignment and four font traits.
 *
 * Bit layout:
 *   0-1  size   0 = size 1 (22 cells), 1 = size 2 (11), 2 = size 3 (7)
 *   2-3  align  0=left, 1=center, 2=right
 *   4    BOLD   5 ITALIC   6 UNDERLINE   7 FACE uniform
 *
 * A row mark (0-15) is folded into bits 4-7 by {@link #letterStyle}.
 */
public final class LineStyle {
    private LineStyle() {}

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int FACE_NORMAL = 0;
    public static final int FACE_UNIFORM = 1;

    /**
     * These four share bits 4-7 with a folded row mark. MARK_BOLD << 4 == BOLD, and likewise for
     * the others.
     */
    private static final int BOLD = 1 << 4;
    private static final int ITALIC = 1 << 5;
    private static final int UNDER = 1 << 6;
    private static final int FACE = 1 << 7;

    public static final int MASK = 0xFF;
    private static final int MARK_MASK = 0x0F;

    // Mark bits; shifted by 4 they match BOLD, ITALIC, UNDER and FACE.
    public static final int MARK_BOLD = 1;
    public static final int MARK_ITALIC = 2;
    public static final int MARK_UNDERLINE = 4;
    public static final int MARK_FACE = 8;

    // --- size & align ---------------------------------------------------------------------
    public static int size(int s) { return Math.min(3, (s & 3) + 1); }

    /**
     * The unused value 3 is read as ALIGN_RIGHT. For example, s = 0xC gives 2.
     */
    public static int align(int s) { return Math.min(2, (s >> 2) & 3); }

    public static boolean bold(int s)      { return (s & BOLD) != 0; }
    public static boolean italic(int s)    { return (s & ITALIC) != 0; }
    public static boolean underline(int s) { return (s & UNDER) != 0; }
    /** 0 = the normal face, 1 = the uniform one. */
    public static int face(int s)          { return (s & FACE) != 0 ? FACE_UNIFORM : FACE_NORMAL; }

    /**
     * Clamps to 1..3 and keeps every other bit. For example, withSize(0, 2) = 1 and withSize(0, 9)
     * = 2.
     */
    public static int withSize(int s, int size)  { return (s & ~3) | (Math.max(1, Math.min(3, size)) - 1); }
    /**
     * Clamps to 0..2. For example, withAlign(0, 5) = 8 (right).
     */
    public static int withAlign(int s, int a)    { return (s & ~0xC) | (Math.max(0, Math.min(2, a)) << 2); }
    public static int toggleBold(int s)          { return s ^ BOLD; }
    public static int toggleItalic(int s)        { return s ^ ITALIC; }
    public static int toggleUnderline(int s)     { return s ^ UNDER; }
    public static int toggleFace(int s)          { return s ^ FACE; }

    // --- row marks ------------------------------------------------------------------------

    /** The code for a mark character: 'a'..'p' = 0..15, anything else = 0. */
    public static int markCode(char c) { return (c >= 'a' && c <= 'p') ? (c - 'a') : 0; }

    /**
     * Inverse of markCode for 0..15. Higher bits are dropped, so 17 gives 'b'.
     */
    public static char markChar(int code) { return (char) ('a' + (code & MARK_MASK)); }

    /** The mark of position i; an absent character counts as 0. */
    public static int markAt(String marks, int i) {
        // A marks string shorter than the row count is valid; missing rows get mark 0.
        return i < marks.length() ? markCode(marks.charAt(i)) : 0;
    }

    /** The style word with the mark folded into bits 4-7. */
    public static int letterStyle(int lineStyle, int mark) {
        // ORs rather than replaces, so traits already set in lineStyle stay on. For example, 0x10
        // with mark 2 gives 0x30.
        return lineStyle | ((mark & 0xF) << 4);
    }

    /** The mark carried in bits 4-7 of a style word. */
    public static int lineMark(int lineStyle)   { return (lineStyle >> 4) & 0xF; }

    /** The layout part of a style word: size and align. */
    public static int layoutOnly(int lineStyle) { return lineStyle & 0x0F; }

    // --- geometry: how SIZE shapes the page (the canvas stays COLSxROWS) --------------------

    /** Cells per row at this style's size: 22, 11 or 7. */
    public static int capacity(int size) { return Page.COLS / size(size); }

    /** Canvas rows that row r's glyphs span, clipped at the bottom of the page. */
    public static int sizeAt(int row, int size) {
        // Row must be below ROWS or the span is not positive. For example, row 21 at size 3 spans
        // 1.
        return Math.min(size(size), Page.ROWS - row);
    }

    /** First column of row r's glyphs, from the row's alignment and sized width. */
    public static int startCol(int size, int row, int len) {
        // Width is in cells. For example, len 5 at size 2 gives w = 10, and centred that starts at
        // (22 - 10) / 2 = 6. Text wider than the page starts at 0.
        int w = len * sizeAt(row, size);
        return switch (align(size)) {
            case ALIGN_CENTER -> Math.max(0, (Page.COLS - w) / 2);
            case ALIGN_RIGHT -> Math.max(0, Page.COLS - w);
            default -> 0;
        };
    }

    /**
     * For each canvas row, the row whose style owns it: a row of a larger size also
     * covers the rows below it that its glyphs span.
     */
    public static int[] owners(IntUnaryOperator styleOfRow) {
        int[] owner = new int[Page.ROWS];
        for (int r = 0; r < Page.ROWS; ) {
            // For r < ROWS the span is at least 1, so the loop ends. Rows covered by a larger row
            // above are skipped and their own style is never read.
            int span = sizeAt(r, styleOfRow.applyAsInt(r));
            for (int k = 0; k < span; k++) owner[r + k] = r;
            r += span;
        }
        return owner;
    }
}
