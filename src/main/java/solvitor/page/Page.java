package solvitor.page;

/**
 * The fixed page geometry and colours shared by composing, rendering and the page item.
 */
public final class Page {
    private Page() {}

    public static final int COLS = 22;
    public static final int ROWS = 22;
    public static final int CELL_W = 7;
    /** The advance from one row to the next, in pixels. */
    public static final int LINE_H = 9;
    /** Page margin in pixels. */
    public static final int MARGIN = 8;
    public static final int WIDTH = 2 * MARGIN + COLS * CELL_W; // 170
    public static final int HEIGHT = 2 * MARGIN + ROWS * LINE_H; // 214

    /** How many columns before the end of a row the typewriter bell rings. */
    public static final int BELL_BEFORE_END = 5;

    /** Pixel scale factor of image cells. */
    public static final int IMAGE_SCALE = 2;
    public static final int POSTER_SHEET_PX = 128;

    /** Whether a codepoint is a typeable character: the space, or a visible, assigned,
     *  non-format, non-private-use BMP character. */
    public static boolean isTypeable(int cp) {
        // Accepted first, because the whitespace test below would reject it.
        if (cp == ' ') return true;
        // Rejects tabs, newlines and every other whitespace character.
        if (Character.isISOControl(cp) || Character.isWhitespace(cp)) return false;
        // Only BMP characters are accepted, so each typed character is one char.
        if (!Character.isBmpCodePoint(cp)) return false;
        int t = Character.getType(cp);
        return !(t == Character.UNASSIGNED || t == Character.PRIVATE_USE
                || t == Character.SURROGATE || t == Character.FORMAT);
    }

    /** Pixel size of an image spanning the given number of cells. */
    public static int imagePixelsW(int cells) { return cells * CELL_W * IMAGE_SCALE; }
    /**
     * For example, 2 cells is 2 * 9 * 2 = 36 pixels high, and imagePixelsW(2) is 28 wide.
     */
    public static int imagePixelsH(int cells) { return cells * LINE_H * IMAGE_SCALE; }

    /** Top of the first tile. */
    public static int tileTop() { return 2 * MARGIN; }

    /** The page ground colour (ARGB). */
    public static final int PAPER_COLOR = 0xFFF4EEDC;

    /** The neutral near-black ink colour (RGB). */
    public static final int INK_BLACK = 0x1E1C1A;
}
