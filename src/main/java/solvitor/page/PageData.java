/*
 * Holds one page's immutable contents and keeps them within fixed limits. Every factory, codec and
 * with-method shown here ends in the full sanitized method. That method caps each list, masks
 * colours, trims trailing empties and rejects off-page or overlapping images. Both the storage
 * codec and the network codec decode through sanitized, so loaded pages are cleaned the same way
 * as edited ones. The with-methods copy every field but one and rebuild the page. overprint stacks
 * another page's text-and-images impression, either by merging its characters into this page or by
 * appending a layer.
 */
package solvitor.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A page: up to 22 lines of text with per-line styles and marks, ink colour,
 * placed images, drawn strokes, stamp marks, stacked impressions (layers), a tile,
 * a cut outline, a page kind and run-length paint.
 */
public record PageData(List<String> lines, int ink, List<PlacedImage> images, List<Integer> styles,
                       List<String> marks, List<Stroke> strokes, List<StampMark> stamps,
                       List<Layer> layers, Tile tile, List<Integer> shape, int kind,
                       List<Integer> paint) {

    /**
     * Caps used by sanitized: images past eight are dropped, strokes stop at 400 or when the
     * summed point count would pass 16,000, and stamps past 128 are ignored.
     */
    public static final int MAX_IMAGES = 8;
    public static final int MAX_STROKES = 400;
    public static final int MAX_STROKE_POINTS = 16_000;
    public static final int MAX_STAMPS = 128;
    /** Impressions stacked on one page; extras are dropped. */
    public static final int MAX_LAYERS = 8;

    /** Page kinds. */
    public static final int PLAIN = 0;
    /**
     * sanitized maps any kind outside PLAIN..CRUMPLED to PLAIN, so these three are the only kinds
     * a sanitized page holds.
     */
    public static final int STICKER = 1;
    public static final int CRUMPLED = 2;

    /**
     * Built with the constructor directly, but its values already meet sanitized's rules, so
     * isBlank is true for it.
     */
    public static final PageData EMPTY = new PageData(List.of(), Page.INK_BLACK, List.of(), List.of(),
            List.of(), List.of(), List.of(), List.of(), Tile.NONE, List.of(), PLAIN, List.of());

    /**
     * Only lines is required; every other field falls back to the same defaults EMPTY uses.
     * Decoded values pass through sanitized, so stored data is capped and trimmed before use.
     */
    public static final Codec<PageData> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("lines").forGetter(PageData::lines),
            Codec.INT.optionalFieldOf("ink", Page.INK_BLACK).forGetter(PageData::ink),
            PlacedImage.CODEC.listOf().optionalFieldOf("images", List.of()).forGetter(PageData::images),
            Codec.INT.listOf().optionalFieldOf("styles", List.of()).forGetter(PageData::styles),
            Codec.STRING.listOf().optionalFieldOf("marks", List.of()).forGetter(PageData::marks),
            Stroke.CODEC.listOf().optionalFieldOf("strokes", List.of()).forGetter(PageData::strokes),
            StampMark.CODEC.listOf().optionalFieldOf("stamps", List.of()).forGetter(PageData::stamps),
            Layer.CODEC.listOf().optionalFieldOf("layers", List.of()).forGetter(PageData::layers),
            Tile.CODEC.optionalFieldOf("tile", Tile.NONE).forGetter(PageData::tile),
            Codec.INT.listOf().optionalFieldOf("shape", List.of()).forGetter(PageData::shape),
            Codec.INT.optionalFieldOf("kind", PLAIN).forGetter(PageData::kind),
            Codec.INT.listOf().optionalFieldOf("paint", List.of()).forGetter(PageData::paint)
    ).apply(i, PageData::sanitized));

    /**
     * Per-list limits for the network form. 4644 equals PagePaint's ROWS × COLS × 2 (43 × 54 × 2),
     * the longest paint list PagePaint.sanitize accepts.
     */
    private static final StreamCodec<ByteBuf, List<String>> LINES =
            ByteBufCodecs.stringUtf8(88).apply(ByteBufCodecs.list(Page.ROWS));
    private static final StreamCodec<ByteBuf, List<PlacedImage>> IMAGES = PlacedImage.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_IMAGES));
    private static final StreamCodec<ByteBuf, List<Integer>> STYLES = ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(Page.ROWS));
    private static final StreamCodec<ByteBuf, List<String>> MARKS =
            ByteBufCodecs.stringUtf8(44).apply(ByteBufCodecs.list(Page.ROWS));
    private static final StreamCodec<ByteBuf, List<Stroke>> STROKES = Stroke.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_STROKES));
    private static final StreamCodec<ByteBuf, List<StampMark>> STAMPS = StampMark.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_STAMPS));
    private static final StreamCodec<ByteBuf, List<Integer>> PAINT = ByteBufCodecs.INT.apply(ByteBufCodecs.list(4644));
    private static final StreamCodec<ByteBuf, List<Integer>> SHAPE = ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(SheetShape.MAX_POINTS));
    private static final StreamCodec<ByteBuf, List<Layer>> LAYERS = Layer.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LAYERS));
    /**
     * Fields are written in a fixed order. Decoding works because Java evaluates the sanitized
     * arguments left to right, so the decode calls read the buffer in that same order. A new field
     * must go at the same position on both sides.
     */
    public static final StreamCodec<ByteBuf, PageData> STREAM_CODEC = StreamCodec.of(
            (b, d) -> {
                LINES.encode(b, d.lines);
                ByteBufCodecs.INT.encode(b, d.ink);
                IMAGES.encode(b, d.images);
                STYLES.encode(b, d.styles);
                MARKS.encode(b, d.marks);
                STROKES.encode(b, d.strokes);
                STAMPS.encode(b, d.stamps);
                LAYERS.encode(b, d.layers);
                Tile.STREAM_CODEC.encode(b, d.tile);
                SHAPE.encode(b, d.shape);
                ByteBufCodecs.VAR_INT.encode(b, d.kind);
                PAINT.encode(b, d.paint);
            },
            b -> sanitized(LINES.decode(b), ByteBufCodecs.INT.decode(b), IMAGES.decode(b),
                    STYLES.decode(b), MARKS.decode(b), STROKES.decode(b), STAMPS.decode(b), LAYERS.decode(b), Tile.STREAM_CODEC.decode(b),
                    SHAPE.decode(b), ByteBufCodecs.VAR_INT.decode(b), PAINT.decode(b)));

    /**
     * Builds a cleaned page: every part is capped, trailing blanks are dropped and
     * each line is cut to the capacity of its style.
     */
    public static PageData sanitized(List<String> lines, int ink) {
        // Shorter overloads fill the missing trailing parts with empty lists, Tile.NONE and PLAIN,
        // and then call the full overload.
        return sanitized(lines, ink, List.of(), List.of(), List.of(), List.of(), List.of());
    }

    public static PageData sanitized(List<String> lines, int ink, List<PlacedImage> images) {
        return sanitized(lines, ink, images, List.of(), List.of(), List.of(), List.of());
    }

    public static PageData sanitized(List<String> lines, int ink,
                                    List<PlacedImage> images, List<Integer> styles) {
        return sanitized(lines, ink, images, styles, List.of(), List.of(), List.of());
    }

    public static PageData sanitized(List<String> lines, int ink,
                                    List<PlacedImage> images, List<Integer> styles, List<String> marks) {
        return sanitized(lines, ink, images, styles, marks, List.of(), List.of());
    }

    public static PageData sanitized(List<String> lines, int ink,
                                    List<PlacedImage> images, List<Integer> styles, List<String> marks,
                                    List<Stroke> strokes, List<StampMark> stamps) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, List.of(), Tile.NONE);
    }

    public static PageData sanitized(List<String> lines, int ink,
                                    List<PlacedImage> images, List<Integer> styles, List<String> marks,
                                    List<Stroke> strokes, List<StampMark> stamps, List<Layer> layers, Tile tile) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, layers, tile, List.of());
    }

    public static PageData sanitized(List<String> lines, int ink,
                                    List<PlacedImage> images, List<Integer> styles, List<String> marks,
                                    List<Stroke> strokes, List<StampMark> stamps, List<Layer> layers, Tile tile,
                                    List<Integer> shape) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, layers, tile, shape, PLAIN);
    }

    public static PageData sanitized(List<String> lines, int ink,
                                    List<PlacedImage> images, List<Integer> styles, List<String> marks,
                                    List<Stroke> strokes, List<StampMark> stamps, List<Layer> layers, Tile tile,
                                    List<Integer> shape, int kind) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, layers, tile, shape, kind, List.of());
    }

    public static PageData sanitized(List<String> lines, int ink,
                                    List<PlacedImage> images, List<Integer> styles, List<String> marks,
                                    List<Stroke> strokes, List<StampMark> stamps, List<Layer> layers, Tile tile,
                                    List<Integer> shape, int kind, List<Integer> paint) {
        // Styles come first because line capacity depends on them. Each style is masked to its low
        // 8 bits and trailing zeros are dropped, e.g. [3, 0, 0x105, 0] becomes [3, 0, 5];
        // style(row) reports 0 for dropped rows.
        List<Integer> st = new ArrayList<>();
        for (int i = 0; i < Math.min(styles.size(), Page.ROWS); i++) {
            st.add(styles.get(i) & 0xFF);
        }
        while (!st.isEmpty() && st.get(st.size() - 1) == 0) st.remove(st.size() - 1);
        List<String> out = new ArrayList<>();
        // Lines are cut before the blank check, so a row whose kept prefix is only spaces counts
        // as blank and is trimmed if it is trailing.
        for (int i = 0; i < Math.min(lines.size(), Page.ROWS); i++) {
            String l = lines.get(i);
            // Rows past the kept styles use the capacity of style 0.
            int cap = LineStyle.capacity(i < st.size() ? st.get(i) : 0);
            out.add(l.length() > cap ? l.substring(0, cap) : l);
        }
        while (!out.isEmpty() && out.get(out.size() - 1).isBlank()) out.remove(out.size() - 1);
        // Marks are kept only for rows that kept a line, and each is cut to that line's length, so
        // marks "xyz" on line "hi" keep two characters. Each character is normalized through
        // markCode then markChar.
        List<String> mk = new ArrayList<>();
        for (int i = 0; i < Math.min(marks.size(), out.size()); i++) {
            String m = marks.get(i);
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < Math.min(m.length(), out.get(i).length()); c++) {
                sb.append(LineStyle.markChar(LineStyle.markCode(m.charAt(c))));
            }
            // Trailing 'a' characters are removed, and afterwards trailing empty mark strings are
            // removed as well.
            int end = sb.length();
            while (end > 0 && sb.charAt(end - 1) == 'a') end--;
            sb.setLength(end);
            mk.add(sb.toString());
        }
        while (!mk.isEmpty() && mk.get(mk.size() - 1).isEmpty()) mk.remove(mk.size() - 1);
        // Images are kept first-come: one is skipped if it leaves the sheet, overlaps an image
        // already kept, or arrives after eight are kept.
        List<PlacedImage> imgs = new ArrayList<>();
        for (PlacedImage im : images) {
            if (imgs.size() < MAX_IMAGES && im.fitsPage()
                    && imgs.stream().noneMatch(im::overlaps)) {
                imgs.add(im);
            }
        }
        List<Stroke> sk = new ArrayList<>();
        int points = 0;
        for (Stroke k : strokes) {
            // An invalid stroke, or one that would push the running point total past 16,000, is
            // skipped, but later strokes can still fit. E.g. with 15,900 points kept, a 200-point
            // stroke is skipped and a following 50-point one is kept.
            if (sk.size() < MAX_STROKES && k.valid() && points + k.points().size() <= MAX_STROKE_POINTS) {
                points += k.points().size();
                // Colour loses its top byte, and the points are copied into an unmodifiable list.
                sk.add(new Stroke(k.color() & 0xFFFFFF, List.copyOf(k.points())));
            }
        }
        List<StampMark> sm = new ArrayList<>();
        for (StampMark m : stamps) {
            // Stamps are only count-capped; the first 128 are kept in order.
            if (sm.size() < MAX_STAMPS) sm.add(m);
        }
        List<Layer> ly = new ArrayList<>();
        for (Layer l : layers) {
            // Stops after eight kept layers. Each layer is rebuilt from its asPage result and
            // dropped when that page is blank.
            if (ly.size() >= MAX_LAYERS) break;
            PageData clean = l.asPage();
            if (!clean.isBlank()) ly.add(Layer.of(clean));
        }
        // Every list is copied unmodifiable, and ink loses its top byte, e.g. 0xFF112233 becomes
        // 0x112233. An absent tile becomes Tile.NONE, shape and paint go through their own
        // sanitizers, and an out-of-range kind becomes PLAIN.
        return new PageData(List.copyOf(out), ink & 0xFFFFFF, List.copyOf(imgs), List.copyOf(st), List.copyOf(mk),
                List.copyOf(sk), List.copyOf(sm), List.copyOf(ly),
                tile.present() ? tile : Tile.NONE, SheetShape.sanitize(shape),
                kind >= PLAIN && kind <= CRUMPLED ? kind : PLAIN,
                PagePaint.sanitize(paint));
    }

    public PageData withLines(List<String> newLines) {
        // Each with-method sends the current fields, with one replaced, back through sanitized, so
        // a value that breaks a rule is trimmed rather than rejected. Here the old styles and
        // marks are re-cut to fit the new lines.
        return sanitized(newLines, ink, images, styles, marks, strokes, stamps, layers, tile, shape, kind, paint);
    }

    public PageData withText(List<String> newLines, List<Integer> newStyles, List<String> newMarks) {
        return sanitized(newLines, ink, images, newStyles, newMarks, strokes, stamps, layers, tile, shape, kind, paint);
    }

    public PageData withImages(List<PlacedImage> newImages) {
        return sanitized(lines, ink, newImages, styles, marks, strokes, stamps, layers, tile, shape, kind, paint);
    }

    public PageData withStrokes(List<Stroke> added) {
        // New strokes go after the existing ones, so when a cap is reached it is the added strokes
        // that get dropped.
        List<Stroke> all = new ArrayList<>(strokes);
        all.addAll(added);
        return sanitized(lines, ink, images, styles, marks, all, stamps, layers, tile, shape, kind, paint);
    }

    public PageData withStamp(StampMark mark) {
        // Appended last, so once 128 stamps exist the new mark is dropped and the page content
        // stays the same.
        List<StampMark> all = new ArrayList<>(stamps);
        all.add(mark);
        return sanitized(lines, ink, images, styles, marks, strokes, all, layers, tile, shape, kind, paint);
    }

    public PageData withInk(int newInk) {
        return sanitized(lines, newInk, images, styles, marks, strokes, stamps, layers, tile, shape, kind, paint);
    }

    public PageData withTile(Tile t) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, layers, t, shape, kind, paint);
    }

    public PageData withLayers(List<Layer> newLayers) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, newLayers, tile, shape, kind, paint);
    }

    public PageData withShape(List<Integer> outline) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, layers, tile, outline, kind, paint);
    }

    public PageData withPaint(List<Integer> newPaint) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, layers, tile, shape, kind, newPaint);
    }

    public PageData withKind(int newKind) {
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, layers, tile, shape, newKind, paint);
    }

    /** Whether this page is a sticker. */
    public boolean isSticker() {
        return kind == STICKER;
    }

    /** Whether the sheet has a cut outline. */
    public boolean isCut() {
        return !shape.isEmpty();
    }

    /** Only the type of this page: lines, ink, images, styles and marks. */
    public PageData impression() {
        // Rebuilt with defaults for every other part, so the result has PLAIN kind and no layers;
        // overprint relies on this to get one flat impression.
        return sanitized(lines, ink, images, styles, marks);
    }

    public int strokePoints() {
        // For any page built by sanitized this sum is at most MAX_STROKE_POINTS.
        int n = 0;
        for (Stroke k : strokes) n += k.points().size();
        return n;
    }

    public String line(int row) {
        // Rows past the stored list read as empty, so rows trimmed as trailing blanks still answer
        // normally.
        return row < lines.size() ? lines.get(row) : "";
    }

    public int style(int row) {
        // Rows past the stored styles read as 0, matching the trailing zeros sanitized removes.
        return row < styles.size() ? styles.get(row) : 0;
    }

    public String marks(int row) {
        // Rows with no stored marks read as an empty string.
        return row < marks.size() ? marks.get(row) : "";
    }

    public boolean isBlank() {
        // Every content part counts, including a non-PLAIN kind or a cut shape; sanitized uses
        // this to drop empty layers.
        return images.isEmpty() && strokes.isEmpty() && stamps.isEmpty() && layers.isEmpty()
                && !tile.present() && paint.isEmpty() && shape.isEmpty() && kind == PLAIN
                && lines.stream().allMatch(String::isBlank);
    }

    /** A placed image sits over this cell. */
    public boolean covered(int col, int row) {
        // Scans all images in order, stopping at the first that covers the cell.
        for (PlacedImage im : images) {
            if (im.covers(col, row)) return true;
        }
        return false;
    }

    /** First written line, stripped — empty when there is none. */
    public String firstLine() {
        // E.g. lines ["", "  Hi  "] give "Hi".
        for (String l : lines) {
            if (!l.isBlank()) return l.strip();
        }
        return "";
    }

    /**
     * Prints another page's impression over this one. With the same ink and no
     * layers yet, the text merges into this page; otherwise the impression is
     * added as a new layer on top.
     */
    public PageData overprint(PageData top) {
        // Only the top's impression is printed, so a top holding just strokes, stamps or paint is
        // blank here and this page comes back unchanged.
        PageData run = top.impression();
        if (run.isBlank()) return this;
        // Merging while layers exist would put the new text beneath them, so any existing layer
        // forces the append branch.
        if (run.ink() == ink && layers.isEmpty()) return mergeSameInk(run);
        List<Layer> all = new ArrayList<>(layers);
        // With eight layers already present, sanitized's layer cap drops this new one.
        all.add(Layer.of(run));
        return sanitized(lines, ink, images, styles, marks, strokes, stamps, all, tile, shape, kind, paint);
    }

    /** Same ink: the top's non-space characters and their marks replace those beneath. */
    private PageData mergeSameInk(PageData top) {
        List<String> out = new ArrayList<>();
        List<Integer> st = new ArrayList<>();
        List<String> mk = new ArrayList<>();
        // Walks every row; line, style and marks give defaults past each page's stored lists, so
        // both pages can be read at any row.
        for (int r = 0; r < Page.ROWS; r++) {
            String base = line(r);
            String over = top.line(r);
            int style = style(r);
            String marks = marks(r);
            // Three cases: a blank top row keeps the base row, a blank base row takes the top's
            // line, style and marks, and otherwise the characters are overlaid.
            if (over.isBlank()) {
                out.add(base);
            } else if (base.isBlank()) {
                out.add(over);
                style = top.style(r);
                marks = top.marks(r);
            } else {
                StringBuilder sb = new StringBuilder(base);
                StringBuilder mb = new StringBuilder(marks);
                // Spaces in the top are see-through. The base is padded as needed, e.g. base "cat"
                // under top "  r s" becomes "car s".
                for (int c = 0; c < over.length(); c++) {
                    if (over.charAt(c) == ' ') continue;
                    while (sb.length() <= c) sb.append(' ');
                    while (mb.length() <= c) mb.append('a');
                    sb.setCharAt(c, over.charAt(c));
                    // Each overwritten column takes the top's mark; padding marks with 'a' is
                    // harmless when trailing, since sanitized trims trailing 'a'.
                    mb.setCharAt(c, LineStyle.markChar(LineStyle.markAt(top.marks(r), c)));
                }
                out.add(sb.toString());
                marks = mb.toString();
                // A top style of 0 keeps the base style; a non-zero one replaces it.
                if (top.style(r) != 0) style = top.style(r);
            }
            st.add(style);
            mk.add(marks);
        }
        // Images are concatenated with the base images first, so sanitized drops top images that
        // overlap base ones or go past eight.
        List<PlacedImage> imgs = new ArrayList<>(images);
        imgs.addAll(top.images);
        // sanitized then re-cuts each merged line to the capacity of its chosen style.
        return sanitized(out, ink, imgs, st, mk, strokes, stamps, layers, tile, shape, kind, paint);
    }
}
