package solvitor.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One stored composing: its ink, lines, per-row styles, marks and images.
 *
 * <p>{@link #asPage} rebuilds a sanitized PageData from it; {@link #of} records one from a PageData.
 */
public record Layer(
        int ink,
        List<String> lines,
        List<Integer> styles,
        List<String> marks,
        List<PlacedImage> images
) {
    /**
     * Every field except ink is optional and defaults to an empty list. This codec puts no size
     * limits on the lists; asPage runs them through the sanitizer.
     */
    public static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("ink").forGetter(Layer::ink),
            Codec.STRING.listOf().optionalFieldOf("lines", List.of()).forGetter(Layer::lines),
            Codec.INT.listOf().optionalFieldOf("styles", List.of()).forGetter(Layer::styles),
            Codec.STRING.listOf().optionalFieldOf("marks", List.of()).forGetter(Layer::marks),
            PlacedImage.CODEC.listOf().optionalFieldOf("images", List.of()).forGetter(Layer::images)
    ).apply(i, Layer::new));

    /**
     * Same list bounds as the compose payload, plus at most 8 images. Ink is a fixed 4-byte int,
     * so any value round-trips.
     */
    public static final StreamCodec<ByteBuf, Layer> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, Layer::ink,
            ByteBufCodecs.stringUtf8(Page.COLS * 4).apply(ByteBufCodecs.list(Page.ROWS)), Layer::lines,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(Page.ROWS)), Layer::styles,
            ByteBufCodecs.stringUtf8(Page.COLS * 2).apply(ByteBufCodecs.list(Page.ROWS)), Layer::marks,
            PlacedImage.STREAM_CODEC.apply(ByteBufCodecs.list(PageData.MAX_IMAGES)), Layer::images,
            Layer::new);

    /** This layer as page data, passed through the PageData sanitizer. */
    public PageData asPage() {
        // The sanitizer takes lines before ink, unlike the record order.
        return PageData.sanitized(lines, ink, images, styles, marks);
    }

    /** A layer holding the given impression's ink, lines, styles, marks and images. */
    public static Layer of(PageData impression) {
        return new Layer(impression.ink(), impression.lines(), impression.styles(), impression.marks(), impression.images());
    }

    /** Blank = no images and only blank lines. */
    public boolean isBlank() {
        // isBlank is also true for empty strings, so a layer with no lines and no images is blank
        // whatever its styles and marks.
        return images.isEmpty() && lines.stream().allMatch(String::isBlank);
    }
}
