/*
 * Describes one image's rectangle on the page grid, with the geometry tests PageData uses when
 * sanitizing and checking covered cells. It can be stored three ways: a Codec, a network stream
 * codec, or NBT tags using the same five keys. None of these builds or decoders check the
 * rectangle; invalid ones are filtered out by fitsPage when a page is sanitized.
 */
package solvitor.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * An image placed on a page: a rectangle of {@code w×h} cells whose top-left
 * sits at {@code (col,row)}.
 */
public record PlacedImage(int id, int col, int row, int w, int h) {

    /**
     * All five fields are required, and values are taken as they are, with no range check.
     */
    public static final Codec<PlacedImage> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("id").forGetter(PlacedImage::id),
            Codec.INT.fieldOf("col").forGetter(PlacedImage::col),
            Codec.INT.fieldOf("row").forGetter(PlacedImage::row),
            Codec.INT.fieldOf("w").forGetter(PlacedImage::w),
            Codec.INT.fieldOf("h").forGetter(PlacedImage::h)
    ).apply(i, PlacedImage::new));

    public static final StreamCodec<ByteBuf, PlacedImage> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PlacedImage::id,
            ByteBufCodecs.VAR_INT, PlacedImage::col,
            ByteBufCodecs.VAR_INT, PlacedImage::row,
            ByteBufCodecs.VAR_INT, PlacedImage::w,
            ByteBufCodecs.VAR_INT, PlacedImage::h,
            PlacedImage::new);

    /** Fully on the sheet and not empty. */
    public boolean fitsPage() {
        // col + w <= Page.COLS keeps the last covered column, col + w - 1, on the sheet.
        return w >= 1 && h >= 1 && col >= 0 && row >= 0
                && col + w <= Page.COLS && row + h <= Page.ROWS;
    }

    public boolean covers(int c, int r) {
        // Half-open ranges: the cell at col + w or row + h is outside.
        return c >= col && c < col + w && r >= row && r < row + h;
    }

    public boolean overlaps(PlacedImage o) {
        // Strict comparisons mean rectangles that only share an edge do not overlap: for col 0
        // with w 2 against col 2 with w 2, the test 2 < 2 fails.
        return col < o.col + o.w && o.col < col + w && row < o.row + o.h && o.row < row + h;
    }

    public PlacedImage movedTo(int c, int r) {
        // Keeps id and size; the new position is not checked against the sheet.
        return new PlacedImage(id, c, r, w, h);
    }

    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.putInt("id", id);
        t.putInt("col", col);
        t.putInt("row", row);
        t.putInt("w", w);
        t.putInt("h", h);
        return t;
    }

    public static PlacedImage fromTag(CompoundTag t) {
        // Reads back the same keys toTag writes.
        return new PlacedImage(t.getInt("id"), t.getInt("col"), t.getInt("row"),
                t.getInt("w"), t.getInt("h"));
    }

    public static ListTag listToTag(List<PlacedImage> images) {
        ListTag list = new ListTag();
        for (PlacedImage im : images) {
            list.add(im.toTag());
        }
        return list;
    }

    public static List<PlacedImage> listFromTag(ListTag list) {
        // Keeps list order, which matters because PageData.sanitized keeps images first-come.
        List<PlacedImage> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(fromTag(list.getCompound(i)));
        }
        return out;
    }
}
