package solvitor.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Placement of a sheet inside a tiled image: tile (x,y) of a cols×rows input.
 * cols == 0 means untiled — a single full sheet.
 */
public record Tile(int imageId, int cols, int rows, int x, int y) {
    public static final Tile NONE = new Tile(0, 0, 0, 0, 0);

    public boolean present() {
        // NONE fails this check because its imageId is 0. Grids are limited to 8x8.
        return imageId > 0 && cols >= 1 && rows >= 1
                && cols <= MAX_SHEETS_SIDE && rows <= MAX_SHEETS_SIDE && x >= 0 && y >= 0 && x < cols && y < rows;
    }

    /** 1-based spot in the grid (reading order). */
    public int number() {
        // In a 3-column grid, x=1 and y=2 is sheet 8.
        return y * cols + x + 1;
    }

    /** present() checks this same bound. */
    public static final int MAX_SHEETS_SIDE = 8;

    public static final Codec<Tile> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("id").forGetter(Tile::imageId),
            Codec.INT.fieldOf("cols").forGetter(Tile::cols),
            Codec.INT.fieldOf("rows").forGetter(Tile::rows),
            Codec.INT.fieldOf("x").forGetter(Tile::x),
            Codec.INT.fieldOf("y").forGetter(Tile::y)).apply(i, Tile::new));

    /**
     * Any values may arrive here; present() is what rejects out-of-range tiles.
     */
    public static final StreamCodec<ByteBuf, Tile> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Tile::imageId,
            ByteBufCodecs.VAR_INT, Tile::cols,
            ByteBufCodecs.VAR_INT, Tile::rows,
            ByteBufCodecs.VAR_INT, Tile::x,
            ByteBufCodecs.VAR_INT, Tile::y,
            Tile::new);
}
