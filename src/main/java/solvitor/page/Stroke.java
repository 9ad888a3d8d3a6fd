/*
 * Stores a stroke as a color and a list of ints, each holding one point. pack rounds and clamps a
 * point onto the sheet at quarter-pixel precision, and x and y undo it. length sums the straight
 * segments between points, and valid checks the point count and upper bounds.
 */
package solvitor.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A hand-drawn line on the sheet.
 * Coordinates are packed ints at QUARTER-sheet-pixel resolution (x | y<<16).
 */
public record Stroke(int color, List<Integer> points) {
    public static final int SUB = 4;
    public static final int MAX_POINTS = 2000;

    public static final Codec<Stroke> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("c").forGetter(Stroke::color),
            Codec.INT.listOf().fieldOf("p").forGetter(Stroke::points)).apply(i, Stroke::new));

    public static final StreamCodec<ByteBuf, Stroke> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, Stroke::color,
            ByteBufCodecs.INT.apply(ByteBufCodecs.list(MAX_POINTS)), Stroke::points, Stroke::new);

    public static int pack(float x, float y) {
        // Rounds to quarter pixels and clamps to the sheet, so x = 10.3 gives round(41.2) = 41.
        int px = Math.max(0, Math.min(Page.WIDTH * SUB, Math.round(x * SUB)));
        int py = Math.max(0, Math.min(Page.HEIGHT * SUB, Math.round(y * SUB)));
        // x occupies the low 16 bits, which holds only while Page.WIDTH * SUB stays below 65536.
        return px | (py << 16);
    }

    public static float x(int p) {
        return (p & 0xFFFF) / (float) SUB;
    }

    public static float y(int p) {
        // The unsigned shift gives a non-negative y even when the high bit of the packed int is
        // set.
        return (p >>> 16) / (float) SUB;
    }

    /** Total length in sheet pixels. */
    public float length() {
        float len = 0;
        for (int i = 1; i < points.size(); i++) {
            float dx = x(points.get(i)) - x(points.get(i - 1));
            float dy = y(points.get(i)) - y(points.get(i - 1));
            len += (float) Math.sqrt(dx * dx + dy * dy);
        }
        return len;
    }

    /** Structural validity check: point count and bounds. */
    public boolean valid() {
        if (points.isEmpty() || points.size() > MAX_POINTS) return false;
        for (int p : points)
            if (x(p) > Page.WIDTH || y(p) > Page.HEIGHT) return false;
        return true;
    }
}
