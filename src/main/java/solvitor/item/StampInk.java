/*
 * Immutable stamp-pad inking, stored as an item data component, with a Codec for saved data and a
 * StreamCodec for network sync; both fields are required in saved data.
 */
package solvitor.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** A stamp-pad inking: the colour taken up plus how many printings remain. */
public record StampInk(int color, int charges) {
    /** Default number of charges. */
    public static final int CHARGES = 8;

    public static final Codec<StampInk> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.fieldOf("color").forGetter(StampInk::color),
            Codec.INT.fieldOf("charges").forGetter(StampInk::charges)
    ).apply(inst, StampInk::new));

    /**
     * The colour is sent as a fixed four-byte int, and charges as a var-int.
     */
    public static final StreamCodec<ByteBuf, StampInk> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, StampInk::color,
            ByteBufCodecs.VAR_INT, StampInk::charges,
            StampInk::new
    );
}
