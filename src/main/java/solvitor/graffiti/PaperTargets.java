package solvitor.graffiti;

import solvitor.block.SheetPileBlock;
import solvitor.block.SheetPileBlockEntity;
import solvitor.entity.PosterEntity;
import solvitor.entity.StickerEntity;
import solvitor.init.ModBlocks;
import solvitor.init.ModItems;
import solvitor.item.SheetItem;
import solvitor.network.SheetTarget;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.SheetShape;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Matrix4d;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Everything you can write <em>on the paper</em>, gathered into one kind of target: a poster on a
 * wall, a sticker, or the top sheet of a pile. {@link #find} casts a segment against all of them
 * and returns the nearest hit, with a way to read and replace its sheet.
 */
public final class PaperTargets {

    private PaperTargets() {}

    /** One hit: the nearest patch of paper. **/
    public record Hit(
        double t,
        double px,
        double py,
        double pxPerBlock,
        Object id, // the entity or pile block entity that was hit
        Supplier<ItemStack> sheet,
        Consumer<ItemStack> write
    ) {}

    /** Blocks per page pixel. */
    private static final double S = 0.004088785033673048;
    private static final float SHIFT = 0.035f, TURN = 6f;

    /**
     * The nearest paper a segment from {@code eye} to {@code end} reaches, or {@code null}.
     * A hit only counts while it comes no later than the block the same ray hit.
     */
    @Nullable
    public static Hit find(ServerLevel level, Vec3 eye, Vec3 end,
        double blockT, @Nullable BlockHitResult block) {
        // An equal t keeps the earlier hit, so posters beat stickers and stickers beat the pile.
        Hit best = null;
        // The box is inflated by one block so entities near either end of the segment are still
        // tested.
        AABB around = new AABB(eye, end).inflate(1);
        for (PosterEntity p : level.getEntitiesOfClass(PosterEntity.class, around)) {
            if (!p.isAlive()) continue;
            Hit h = poster(p, eye, end);
            if (h != null && (best == null || h.t < best.t)) best = h;
        }
        for (StickerEntity s : level.getEntitiesOfClass(StickerEntity.class, around)) {
            if (!s.isAlive()) continue;
            Hit h = sticker(s, eye, end);
            if (h != null && (best == null || h.t < best.t)) best = h;
        }
        // Only a pile in the block the ray hit is tested, never one it passes beside.
        if (block != null) {
            BlockState st = level.getBlockState(block.getBlockPos());
            if (st.is(ModBlocks.SHEET_PILE.get())
                && level.getBlockEntity(block.getBlockPos()) instanceof SheetPileBlockEntity be) {
                Hit h = pile(be, st, eye, end);
                if (h != null && (best == null || h.t < best.t)) best = h;
            }
        }
        // A small margin lets paper lying on the hit block win the tie.
        return best != null && best.t <= blockT + 0.02 ? best : null;
    }

    // ── a poster on the wall ───────────────────────────────────────────────────────────────────

    private static Hit poster(PosterEntity e, Vec3 eye, Vec3 end) {
        ItemStack sheet = e.getSheet();
        PageData page = SheetTarget.pageOf(sheet);
        Matrix4d m = new Matrix4d().translation(e.getX(), e.getY(), e.getZ());
        Direction f = e.getDirection();
        if (f.getAxis().isHorizontal()) m.rotateY(Math.toRadians(-e.getYRot()));
        else if (f == Direction.UP)
            m.rotateY(Math.toRadians(180 - e.along().toYRot())).rotateX(Math.toRadians(-90));
        else m.rotateY(Math.toRadians(-e.along().toYRot())).rotateX(Math.toRadians(90));
        // This moves the sheet plane 0.011625 blocks along its normal before the cast.
        m.translate(0, 0, 0.011625);
        return onSheet(m, page, eye, end, e, e::getSheet, e::replaceSheet);
    }

    // ── a sticker anywhere ─────────────────────────────────────────────────────────────────────

    private static Hit sticker(StickerEntity e, Vec3 eye, Vec3 end) {
        PageData page = e.page();
        Vector3f[] b = StickerEntity.basis(e.face(), e.up());
        Matrix3d rot = new Matrix3d(new Vector3d(b[0].x, b[0].y, b[0].z),
            new Vector3d(b[1].x, b[1].y, b[1].z), new Vector3d(b[2].x, b[2].y, b[2].z));
        float[] bounds = e.bounds(); // (l, t, r, b) in page pixels
        // This is the centre of the sticker's bounds in page pixels. The translate below puts that
        // centre, not the page centre (85, 107), at the entity origin.
        float cx = (bounds[0] + bounds[2]) / 2f, cy = (bounds[1] + bounds[3]) / 2f;
        Matrix4d m = new Matrix4d().translation(e.getX(), e.getY(), e.getZ()).mul(new Matrix4d(rot))
            .rotateZ(Math.toRadians(-e.angle()))
            .translate(-(cx - Page.WIDTH / 2.0) * S, (cy - Page.HEIGHT / 2.0) * S, 0);
        return onSheet(m, page, eye, end, e, e::sheet, e::replaceSheet);
    }

    // ── a pile, from above ─────────────────────────────────────────────────────────────────────
    // Rebuilds the top sheet's transform, jitter included, to cast the ray into.

    private static Hit pile(SheetPileBlockEntity be, BlockState st, Vec3 eye, Vec3 end) {
        ItemStack top = be.top();
        if (top.isEmpty()) return null;
        // A count of 0 behaves as a single sheet for both height and seed.
        int count = Math.max(1, be.count());
        BlockPos pos = be.getBlockPos();
        Direction facing = st.getValue(SheetPileBlock.FACING);
        Matrix4d m = new Matrix4d().translation(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5)
            .rotateY(Math.toRadians(180 - facing.toYRot()));
        if (count > 1) {
            // Seeded from the block position and count only, so it is the same everywhere.
            long h = mix(pos.asLong() * -7046029254386353131L + (count - 1));
            // Three 16-bit slices of h drive the x shift, the z shift and the turn. Each stays
            // within ±SHIFT blocks or ±TURN degrees.
            m.translate(jitter(h) * SHIFT, 0, jitter(h >>> 16) * SHIFT)
                .rotateY(Math.toRadians(jitter(h >>> 32) * TURN));
        }
        // Each sheet adds 1/64 block of height, plus 0.001 to sit the top sheet above the stack.
        // For example, 4 sheets put it at 0.0635.
        m.translate(0, count * SheetPileBlock.SHEET + 0.001, 0).rotateX(Math.toRadians(-90));
        return onSheet(m, SheetTarget.pageOf(top), eye, end, be, be::top, be::replaceTop);
    }

    // ── the shared hit ─────────────────────────────────────────────────────────────────────────

    /**
     * {@code m} maps the sheet (a 170×214 page, or a unit tile) to world space, with the sheet
     * lying in its XY plane. Cast the {@code eye}→{@code end} segment into that space; where it
     * crosses the plane is where the ray struck the paper.
     */
    @Nullable
    private static Hit onSheet(Matrix4d m, PageData page, Vec3 eye, Vec3 end,
        Object id, Supplier<ItemStack> sheet, Consumer<ItemStack> write) {
        // This mutates m, so each caller must pass a fresh matrix.
        boolean tile = page.tile().present();
        // A page instead scales by S and centres on the origin, so the 170×214 page spans about
        // 0.70 × 0.87 blocks.
        if (tile) m.scale(1, -1, 1); // page y runs downward
        else m.scale(S, -S, S).translate(-Page.WIDTH / 2.0, -Page.HEIGHT / 2.0, 0);
        Matrix4d inv = new Matrix4d(m).invert();
        Vector3d o = inv.transformPosition(new Vector3d(eye.x, eye.y, eye.z));
        Vector3d e = inv.transformPosition(new Vector3d(end.x, end.y, end.z));
        double dz = e.z - o.z;
        if (Math.abs(dz) < 1e-9) return null; // edge on
        // t is the fraction along the segment where it meets z = 0. Outside 0..1, the plane is
        // behind the eye or past the end.
        double t = -o.z / dz;
        if (t < 0 || t > 1) return null;
        double x = o.x + (e.x - o.x) * t, y = o.y + (e.y - o.y) * t;

        double px, py, perBlock;
        if (tile) {
            if (x < -0.5 || x > 0.5 || y < -0.5 || y > 0.5) return null;
            px = (x + 0.5) * Page.WIDTH;
            // The unit tile maps to 170 pixels on each axis, starting at the page's tile top.
            py = Page.tileTop() + (y + 0.5) * Page.WIDTH;
            perBlock = Page.WIDTH;
        } else {
            if (x < 0 || y < 0 || x > Page.WIDTH || y > Page.HEIGHT) return null;
            px = x;
            py = y;
            // This is 1 / S, the page pixels per block.
            perBlock = 244.57142935237107;
        }
        // cut sheets: only hits inside the cut outline count
        if (page.isCut()) {
            boolean[] mask = SheetShape.mask(page);
            // The mask is at half-pixel resolution, since 340×428 is the 170×214 page doubled. For
            // example, px 10.7 reads column 21.
            int mx = (int) (px * SheetShape.RES), my = (int) (py * SheetShape.RES);
            if (mx < 0 || my < 0 || mx >= SheetShape.MW || my >= SheetShape.MH
                || !mask[my * SheetShape.MW + mx]) return null;
        }
        return new Hit(t, px, py, perBlock, id, sheet, write);
    }

    /** A single typed sheet carrying {@code page}, copied from {@code old} if it already is one. */
    public static ItemStack withPage(ItemStack old, PageData page) {
        // Any other item is replaced by a fresh typed sheet. The count is forced to 1 either way.
        ItemStack s = old.is(ModItems.TYPED_SHEET.get()) ? old.copy() : new ItemStack(ModItems.TYPED_SHEET.get());
        s.setCount(1);
        SheetItem.setPage(s, page);
        return s;
    }

    /**
     * Scrambles the bits so nearby seeds give unrelated outputs.
     */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    private static float jitter(long bits) {
        // The low 16 bits (0..65535) map to -1..1, so 0 gives -1 and 65535 gives 1.
        return (bits & 0xFFFFL) / 32767.5f - 1;
    }
}
