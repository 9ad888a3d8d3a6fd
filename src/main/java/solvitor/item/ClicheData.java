/*
 * Immutable cliche description, stored as an item data component, with a Codec for saved data and
 * a StreamCodec for network sync. The three-argument constructor and the optional kind field both
 * fall back to BLOCK, so saved data without kind loads as a block slab.
 */
package solvitor.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Data carried by a cliche item.
 * {@code kind} is 0 for a block slab, 1 for poster sheets.
 */
public record ClicheData(int id, int w, int h, int kind) {
    public static final int BLOCK = 0;
    public static final int POSTER = 1;

    /**
     * Shortcut for block cliches; kind is always BLOCK.
     */
    public ClicheData(int id, int w, int h) {
        this(id, w, h, BLOCK);
    }

    /**
     * Any kind other than POSTER, including unknown values, counts as not a poster.
     */
    public boolean poster() {
        return kind == POSTER;
    }

    public static final Codec<ClicheData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.fieldOf("id").forGetter(ClicheData::id),
            Codec.INT.fieldOf("w").forGetter(ClicheData::w),
            Codec.INT.fieldOf("h").forGetter(ClicheData::h),
            Codec.INT.optionalFieldOf("kind", BLOCK).forGetter(ClicheData::kind)
    ).apply(inst, ClicheData::new));

    /**
     * All four fields are written as var-ints in this order. Here kind is always sent, unlike in
     * CODEC where it may be absent.
     */
    public static final StreamCodec<ByteBuf, ClicheData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ClicheData::id,
            ByteBufCodecs.VAR_INT, ClicheData::w,
            ByteBufCodecs.VAR_INT, ClicheData::h,
            ByteBufCodecs.VAR_INT, ClicheData::kind,
            ClicheData::new
    );
}
