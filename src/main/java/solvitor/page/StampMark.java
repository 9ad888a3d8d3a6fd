/*
 * Holds one stamp placed on a sheet, with its position stored in quarter-sheet-pixel units, and
 * carries two codecs for it. CODEC saves the record under short keys and reads a missing "f" as
 * fade 0. STREAM_CODEC writes the seven fields in declaration order, and its reader must pull them
 * back in that same order.
 */
package solvitor.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A stamped image laid onto a sheet: an image id placed, turned and tinted,
 * positioned at quarter-sheet-pixel resolution, with a seed and a fade level.
 */
public record StampMark(int imageId, int x, int y, int rotation, int color,
        int seed, int fade) {
    public static final float SIZE = 46f;

    /** Where the mark sits, in sheet pixels. */
    public float centerX() {
        // Converts quarter-pixel units to sheet pixels, so x = 10 gives 2.5.
        return x / 4f;
    }

    public float centerY() {
        return y / 4f;
    }

    public static final Codec<StampMark> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("id").forGetter(StampMark::imageId),
            Codec.INT.fieldOf("x").forGetter(StampMark::x),
            Codec.INT.fieldOf("y").forGetter(StampMark::y),
            Codec.INT.fieldOf("r").forGetter(StampMark::rotation),
            Codec.INT.fieldOf("c").forGetter(StampMark::color),
            Codec.INT.fieldOf("s").forGetter(StampMark::seed),
            Codec.INT.optionalFieldOf("f", 0).forGetter(StampMark::fade)).apply(i, StampMark::new));

    /**
     * The writer and reader must stay in step: changing the order or width of any field in one but
     * not the other shifts every later field.
     */
    public static final StreamCodec<ByteBuf, StampMark> STREAM_CODEC = StreamCodec.of(
            (b, m) -> {
                ByteBufCodecs.VAR_INT.encode(b, m.imageId);
                ByteBufCodecs.VAR_INT.encode(b, m.x);
                ByteBufCodecs.VAR_INT.encode(b, m.y);
                ByteBufCodecs.VAR_INT.encode(b, m.rotation);
                // Color and seed use fixed four-byte INT, since a negative value would take five
                // bytes as VAR_INT.
                ByteBufCodecs.INT.encode(b, m.color);
                ByteBufCodecs.INT.encode(b, m.seed);
                ByteBufCodecs.VAR_INT.encode(b, m.fade);
            },
            b -> new StampMark(ByteBufCodecs.VAR_INT.decode(b),
                    ByteBufCodecs.VAR_INT.decode(b), ByteBufCodecs.VAR_INT.decode(b),
                    ByteBufCodecs.VAR_INT.decode(b), ByteBufCodecs.INT.decode(b),
                    ByteBufCodecs.INT.decode(b),
                    Math.max(0, Math.min(15, ByteBufCodecs.VAR_INT.decode(b)))));
}
