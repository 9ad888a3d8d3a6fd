package solvitor.graffiti;

import solvitor.entity.StickerEntity;
import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.network.GraffitiNetwork;
import solvitor.network.SheetTarget;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PagePaint;
import solvitor.page.SheetShape;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Spray painting with a can, on blocks and on paper that is in the world.
 *
 * <p>The ray is cast against blocks and against paper in the same test and the nearer one
 * is hit.</p>
 */
public final class Graffiti {

    private static final int RES = 32;

    private Graffiti() {
    }

    private static final class Session {

        long lastTick;
        @Nullable
        Vec3 last;
        Direction lastDir;
        /** World coordinate of the last painted plane. */
        double lastPlane;
        /** The stencil for this pull, taken when the pull first reaches a block. */
        @Nullable
        Stencil stencil;
        /** The last paper hit, and the stroke position on it in paper coordinates. */
        @Nullable
        Object lastPaper;
        double lastPx;
        double lastPy;
        int still;
        @Nullable
        Vec3 dripTop;
        double drip;
    }

    /**
     * The cut-out shape of the offhand sheet, pinned to the plane first sprayed; cells of the
     * mask that are set keep the paint off.
     */
    private record Stencil(Vec3 anchor, Direction dir, double plane, Vector3f right, Vector3f up,
                           boolean[] mask, float cx, float cy) {

        boolean blocks(Vec3 w, Direction d, double plane) {
            // The stencil only holds on the face direction and plane it was pinned to. Paint on
            // any other plane passes through freely.
            if (d != dir || Math.abs(plane - this.plane) > 0.001) return false;
            double dx = w.x - anchor.x;
            double dy = w.y - anchor.y;
            double dz = w.z - anchor.z;
            double x = dx * right.x + dy * right.y + dz * right.z;
            double y = dx * up.x + dy * up.y + dz * up.z;
            // The offset is projected onto the turned right/up axes and scaled into sheet
            // coordinates centred on (cx, cy). y is subtracted because sheet rows run downward.
            double px = cx + x / 0.004088785033673048;
            double py = cy - y / 0.004088785033673048;
            // Points off the sheet are never blocked. The cut shape only masks inside its own
            // extent.
            if (px < 0 || py < 0 || px >= Page.WIDTH || py >= Page.HEIGHT) return false;
            // The mask holds two cells per sheet unit each way, so a row is 340 cells wide (2 ×
            // 170). Example: px 10.3, py 4.6 gives row 9 and column 20, so index 9 × 340 + 20 =
            // 3080.
            return mask[(int) (py * SheetShape.RES) * SheetShape.MW + (int) (px * SheetShape.RES)];
        }
    }

    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private static final Map<ServerLevel, Set<FaceKey>> DIRTY = new HashMap<>();
    private static final RandomSource RANDOM = RandomSource.create();
    private static final double SPONGE = 0.2;
    private static final double WET_SPONGE = 0.45;
    public static final double REACH = 5.0;

    /**
     * One frame of spraying.
     */
    public static void spray(ServerPlayer player, ItemStack can) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Session s = SESSIONS.get(player.getUUID());
        // A gap of more than two ticks starts a new pull. Example: lastTick 100, now 103 gives 100
        // < 101, so a new session begins and a fresh stencil is taken.
        boolean start = s == null || s.lastTick < now - 2;
        if (start) {
            s = new Session();
            SESSIONS.put(player.getUUID(), s);
        }
        s.lastTick = now;

        // A burst a few times a second, and a breath of air between.
        if (now % 4 == 0) {
            level.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.12F, 1.9F);
        }

        HitResult hit = player.pick(REACH, 1.0F, false);
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(REACH));
        BlockHitResult blockHit = hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK ? b : null;
        // With no block hit, the fraction is 1, so paper anywhere along the full reach can be hit.
        double blockT = blockHit == null ? 1 : eye.distanceTo(blockHit.getLocation()) / REACH;

        // Paper in the way stops the can before any block behind it does.
        PaperTargets.Hit paper = PaperTargets.find(level, eye, end, blockT, blockHit);
        if (paper != null) {
            sprayPaper(s, paper, REACH * paper.t(), InkTools.inkColor(can) & 0xFFFFFF);
            // Clearing the block stroke means that leaving the paper for a wall does not draw a
            // line from a stale wall point.
            s.last = null;
            use(player, can);
            return;
        }
        // Clearing this means a later paper hit starts a fresh stroke instead of joining the paper
        // it last left.
        s.lastPaper = null;

        if (!(hit instanceof BlockHitResult bhr) || hit.getType() != HitResult.Type.BLOCK) {
            s.last = null;
            use(player, can);
            return;
        }

        Direction dir = bhr.getDirection();
        Vec3 at = bhr.getLocation();
        double plane = FaceKey.planeOf(dir, at);
        // The stencil is taken only where a pull first reaches a block (lastDir is still unset).
        // Changing the offhand sheet mid-pull has no effect until the next pull.
        if (s.lastDir == null) s.stencil = stencil(player, dir, at, plane);
        double dist = player.getEyePosition().distanceTo(at);
        // The spray widens with distance and is clamped to [0.045, 0.35]. Example: at 2 blocks r =
        // 0.11; at 0.3 blocks 0.042 is raised to 0.045.
        double r = Math.max(0.045, Math.min(0.35, 0.03 + 0.04 * dist));
        int colour = InkTools.inkColor(can) & 0xFFFFFF;
        GraffitiData data = GraffitiData.get(level);

        // Gaps are only filled when the last point was on the same face direction and plane. A
        // jump to another plane paints a single splat.
        if (s.last != null && s.lastDir == dir && Math.abs(s.lastPlane - plane) < 0.001) {
            double len = s.last.distanceTo(at);
            // Splats are spaced 0.7 r apart so that fast sweeps leave no holes. Example: len 0.5
            // and r 0.11 give a step of 0.077, so n = 7.
            int n = Math.max(1, (int) Math.ceil(len / (r * 0.7)));
            for (int i = 1; i <= n; i++)
                splat(level, data, dir, plane, s.last.lerp(at, i / (double) n), r, colour, s.stencil);
            // Count the ticks the can is held still.
            s.still = len < 0.02 ? s.still + 1 : 0;
        } else {
            splat(level, data, dir, plane, at, r, colour, s.stencil);
            s.still = 0;
        }

        // Mist: a few scattered drops in the can's cone.
        for (int i = 0; i < 2; i++)
            if (RANDOM.nextFloat() < 0.45F)
                splat(level, data, dir, plane, around(dir, at, r * 1.9), r * 0.3, colour, s.stencil);

        // Hold it still on a wall and the wet paint runs down.
        if (dir.getAxis().isHorizontal() && s.still >= 12) {
            if (s.dripTop == null) {
                s.dripTop = at;
                s.drip = 0;
            }
            // The drip top stays fixed at the first still point. It is only reset once the can
            // moves, which sets still back to 0.
            double from = s.drip;
            s.drip = Math.min(0.7, s.drip + 0.012);
            // Each tick paints from the old drip length to the new one in 0.008 steps. That is
            // about two dabs per tick, until the run stops at 0.7 below the point where the can
            // first held still.
            for (double y = from; y <= s.drip; y += 0.008)
                dab(level, data, dir, plane, s.dripTop.subtract(0, y, 0), 0.022, colour, s.stencil, null);
        } else if (s.still == 0) s.dripTop = null;

        s.last = at;
        s.lastDir = dir;
        s.lastPlane = plane;
        use(player, can);
    }

    private static void sprayPaper(Session s, PaperTargets.Hit h, double dist, int colour) {
        double r = Math.max(0.045, Math.min(0.35, 0.03 + 0.04 * dist));
        // This is the same 4 r splat size as on blocks, scaled into paper pixels. The step of side
        // × 0.175 equals the 0.7 r spacing used on blocks.
        double side = r * 4.0 * h.pxPerBlock();
        ItemStack sheet = h.sheet().get();
        PageData page = SheetTarget.pageOf(sheet);
        int[] px = PagePaint.decode(page.paint());
        // This is a reference comparison, so a stroke only continues across ticks on the very same
        // paper id object.
        if (s.lastPaper == h.id()) {
            double len = Math.hypot(h.px() - s.lastPx, h.py() - s.lastPy);
            int n = Math.max(1, (int) Math.ceil(len / (side * 0.175)));
            for (int i = 1; i <= n; i++) {
                double t = i / (double) n;
                paperSplat(px, s.lastPx + (h.px() - s.lastPx) * t, s.lastPy + (h.py() - s.lastPy) * t, side, colour);
            }
        } else paperSplat(px, h.px(), h.py(), side, colour);
        for (int i = 0; i < 2; i++)
            if (RANDOM.nextFloat() < 0.45F) {
                double a = RANDOM.nextDouble() * Math.PI * 2;
                double m = Math.sqrt(RANDOM.nextDouble()) * r * 1.9 * h.pxPerBlock();
                paperSplat(px, h.px() + Math.cos(a) * m, h.py() + Math.sin(a) * m, side * 0.3, colour);
            }
        // The page is decoded once, painted with every splat of this tick, then encoded and
        // written back once.
        h.write().accept(PaperTargets.withPage(sheet, page.withPaint(PagePaint.encode(px))));
        s.lastPaper = h.id();
        s.lastPx = h.px();
        s.lastPy = h.py();
    }

    private static void paperSplat(int[] px, double x, double y, double side, int colour) {
        PagePaint.splat(px, RANDOM.nextInt(5), RANDOM.nextInt(4), RANDOM.nextBoolean(), x, y, side, colour);
    }

    public static void stop(UUID player) {
        SESSIONS.remove(player);
    }

    private static void use(ServerPlayer player, ItemStack can) {
        // Creative players spray without wearing the can down.
        if (player.getAbilities().instabuild) return;
        can.setDamageValue(can.getDamageValue() + 1);
        if (can.getDamageValue() >= can.getMaxDamage()) {
            can.shrink(1);
            ItemStack empty = new ItemStack(ModItems.EMPTY_SPRAY_CAN.get());
            // An empty can takes the used-up one's place in the hand, or goes to the inventory.
            if (can.isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, empty);
            else if (!player.addItem(empty)) player.drop(empty, false);
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.ITEM_BREAK,
                    SoundSource.PLAYERS, 0.6F, 1.4F);
        }
    }

    @Nullable
    private static Stencil stencil(ServerPlayer player, Direction d, Vec3 at, double plane) {
        ItemStack off = player.getOffhandItem();
        // There is no stencil unless the offhand holds a typed sheet that has been cut.
        if (!off.is(ModItems.TYPED_SHEET.get())) return null;
        PageData page = SheetTarget.pageOf(off);
        if (!page.isCut()) return null;
        Vector3f[] b = StickerEntity.basis(d, StickerEntity.upOn(d, player.getDirection()));
        // The sheet is turned by the player's stored aim angle, which defaults to 0. right and up
        // are the face basis rotated by that angle.
        double a = Math.toRadians(-StickerEntity.AIM.getOrDefault(player.getUUID(), 0));
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        Vector3f right = new Vector3f(b[0]).mul(cos).add(new Vector3f(b[1]).mul(sin));
        Vector3f up = new Vector3f(b[0]).mul(-sin).add(new Vector3f(b[1]).mul(cos));
        boolean[] mask = SheetShape.mask(page);
        float[] bounds = SheetShape.bounds(mask);
        // The centre of the mask's bounds is pinned to the first hit point, so the cut shape is
        // centred on where the pull began.
        return new Stencil(at, d, plane, right, up, mask, (bounds[0] + bounds[2]) / 2, (bounds[1] + bounds[3]) / 2);
    }

    /**
     * Position along a face, measured from the corner the reader's eye starts in: top-left for
     * an upright face.
     */
    private static double[] uv(BlockPos b, Direction d, Vec3 p) {
        int x = b.getX();
        int y = b.getY();
        int z = b.getZ();
        return switch (d) {
            // Example: on a NORTH face of the block at x = 10, a hit at x = 10.25 gives u = 0.75.
            case NORTH -> new double[]{x + 1 - p.x, y + 1 - p.y};
            case SOUTH -> new double[]{p.x - x, y + 1 - p.y};
            case WEST -> new double[]{p.z - z, y + 1 - p.y};
            case EAST -> new double[]{z + 1 - p.z, y + 1 - p.y};
            case UP -> new double[]{p.x - x, p.z - z};
            case DOWN -> new double[]{p.x - x, z + 1 - p.z};
        };
    }

    private static Vec3 around(Direction d, Vec3 c, double reach) {
        double a = RANDOM.nextDouble() * Math.PI * 2;
        // The square root spreads drops evenly over the disc instead of bunching them at the
        // centre.
        double r = Math.sqrt(RANDOM.nextDouble()) * reach;
        return switch (d.getAxis()) {
            case X -> c.add(0, Math.cos(a) * r, Math.sin(a) * r);
            case Y -> c.add(Math.cos(a) * r, 0, Math.sin(a) * r);
            case Z -> c.add(Math.cos(a) * r, Math.sin(a) * r, 0);
        };
    }

    /**
     * One irregular blob: a randomly chosen, turned and flipped splat shape stamped around c.
     */
    private static void splat(ServerLevel level, GraffitiData data, Direction d, double plane, Vec3 c,
                              double r, int colour, @Nullable Stencil stencil) {
        int k = RANDOM.nextInt(5);
        int turn = RANDOM.nextInt(4);
        boolean flip = RANDOM.nextBoolean();
        double side = r * 4.0;
        Stamp st = (du, dv) -> {
            // The offset maps onto a 16 × 16 grid spanning side. Outside it the stamp covers
            // nothing. The flip is applied before the quarter turns.
            int x = (int) Math.floor((du / side + 0.5) * 16);
            int y = (int) Math.floor((dv / side + 0.5) * 16);
            if (x < 0 || y < 0 || x >= 16 || y >= 16) return false;
            if (flip) x = 15 - x;
            for (int t = 0; t < turn; t++) {
                int nx = 15 - y;
                y = x;
                x = nx;
            }
            return Splats.at(k, x, y);
        };
        // A reach of 3 r covers the whole 4 r square of the stamp. Its corners lie 2 r × √2 ≈ 2.83
        // r from the centre.
        dab(level, data, d, plane, c, side * 0.75, colour, stencil, st);
    }

    private interface Stamp {
        boolean covers(double du, double dv);
    }

    /**
     * Paint a patch around c on every block face in the plane that it reaches: round, unless a
     * stamp gives its shape.
     */
    private static void dab(ServerLevel level, GraffitiData data, Direction d, double plane, Vec3 c,
                            double reach, int colour, @Nullable Stencil stencil, @Nullable Stamp stamp) {
        // Without a stamp the patch is a disc of radius reach.
        Stamp st = stamp != null ? stamp : (du, dv) -> du * du + dv * dv < reach * reach;
        // The two in-plane axes of this face.
        Direction.Axis ax = d.getAxis();
        double a0 = ax == Direction.Axis.X ? c.z : c.x;
        double b0 = ax == Direction.Axis.Y ? c.z : c.y;
        for (int ia = (int) Math.floor(a0 - reach); ia <= (int) Math.floor(a0 + reach); ia++)
            for (int ib = (int) Math.floor(b0 - reach); ib <= (int) Math.floor(b0 + reach); ib++) {
                Vec3 probe = switch (ax) {
                    case X -> new Vec3(plane, ib + 0.5, ia + 0.5);
                    case Y -> new Vec3(ia + 0.5, plane, ib + 0.5);
                    case Z -> new Vec3(ia + 0.5, ib + 0.5, plane);
                };
                // Probing 0.001 behind the plane, against the face normal, selects the block that
                // owns this face and not the one in front of it.
                BlockPos b = BlockPos.containing(probe.x - d.getStepX() * 0.001,
                        probe.y - d.getStepY() * 0.001, probe.z - d.getStepZ() * 0.001);
                // The plane is a world coordinate, so partial-height faces such as slab tops are
                // matched by depth and not just by block.
                int depth = FaceKey.depthIn(b, d, plane);
                // A negative depth means this block has no face on the plane, so there is nothing
                // to paint.
                if (depth < 0) continue;
                BlockState bs = level.getBlockState(b);
                if (bs.isAir()) continue;
                List<AABB> boxes = bs.getShape(level, b).toAabbs();
                if (boxes.isEmpty()) continue;
                paintFace(level, data, b, d, depth, boxes, plane, c, reach, colour, stencil, st);
            }
    }

    /** One face's share of the patch: the cells the patch covers, kept where the surface is. */
    private static void paintFace(ServerLevel level, GraffitiData data, BlockPos b, Direction d, int depth,
                                  List<AABB> boxes, double plane, Vec3 c, double reach, int colour,
                                  @Nullable Stencil stencil, Stamp stamp) {
        double[] uc = uv(b, d, c);
        // The patch is clipped to the 32 × 32 grid of this face. A patch that misses the face
        // entirely returns before any face data is created.
        int i0 = Math.max(0, (int) Math.floor((uc[0] - reach) * RES));
        int i1 = Math.min(31, (int) Math.floor((uc[0] + reach) * RES));
        int j0 = Math.max(0, (int) Math.floor((uc[1] - reach) * RES));
        int j1 = Math.min(31, (int) Math.floor((uc[1] + reach) * RES));
        if (i0 > i1 || j0 > j1) return;

        FaceKey key = FaceKey.of(b, d, depth);
        // The face array is created only when some cell is actually painted. A patch that covers
        // nothing leaves no empty face behind.
        int[] px = null;
        // Spray paint is always fully opaque.
        int paint = 0xFF000000 | colour;
        for (int j = j0; j <= j1; j++)
            for (int i = i0; i <= i1; i++) {
                double u = (i + 0.5) / RES;
                double v = (j + 0.5) / RES;
                if (!stamp.covers(u - uc[0], v - uc[1])) continue;
                Vec3 w = FaceKey.at(b, d, depth, u, v);
                // Only cells that lie on the block's actual surface.
                if (!FaceKey.surface(boxes, b, d, w)) continue;
                // A stencil keeps the paint off the cells it covers.
                if (stencil != null && stencil.blocks(w, d, plane)) continue;
                if (px == null) px = data.faceOrNew(key);
                px[j * RES + i] = paint;
            }
        if (px == null) return;
        data.setDirty();
        DIRTY.computeIfAbsent(level, l -> new HashSet<>()).add(key);
    }

    // --- wiping -------------------------------------------------------------------------------

    private static final Map<UUID, Object[]> WIPES = new HashMap<>();

    /**
     * One wipe at the block hit; a wipe that continues a recent one on the same plane rubs along
     * the whole stroke between them.
     *
     * @return whether the wipe hit paint, is near paint, or continues a recent wipe
     */
    public static boolean scrub(ServerLevel level, ServerPlayer player, BlockHitResult hit, boolean wet) {
        Direction d = hit.getDirection();
        Vec3 c = hit.getLocation();
        double plane = FaceKey.planeOf(d, c);
        double r = wet ? WET_SPONGE : SPONGE;
        long now = level.getGameTime();
        Object[] w = WIPES.get(player.getUUID());
        // A wipe continues the previous one if it came within 8 ticks. The array holds time,
        // point, direction and plane, in that order.
        boolean recent = w != null && (long) w[0] >= now - 8;
        GraffitiData data = GraffitiData.get(level);
        boolean any = false;
        if (recent && w[2] == d && Math.abs((double) w[3] - plane) < 0.001) {
            // Rubbing in a line: fill in the gaps between ticks so a fast stroke wipes as it goes.
            Vec3 from = (Vec3) w[1];
            // Steps of half the sponge radius close the gaps along a fast rub.
            int n = Math.max(1, (int) Math.ceil(from.distanceTo(c) / (r * 0.5)));
            for (int k = 1; k <= n; k++) any |= erase(level, data, d, plane, from.lerp(c, k / (double) n), r);
        } else any = erase(level, data, d, plane, c, r);
        // Remember the stroke only when it touched paint, continues a wipe, or paint is close by.
        boolean near = any || recent || paintNear(data, hit.getBlockPos(), d);
        if (near) WIPES.put(player.getUUID(), new Object[]{now, c, d, plane});
        if (any) level.playSound(null, c.x, c.y, c.z, SoundEvents.BRUSH_GENERIC,
                SoundSource.PLAYERS, 0.6F, wet ? 0.9F : 1.2F);
        return near;
    }

    /** Is there any paint with this facing in the cells around pos. */
    private static boolean paintNear(GraffitiData data, BlockPos pos, Direction d) {
        // This checks the 3 × 3 × 3 blocks around pos, only for faces with the same direction.
        for (BlockPos q : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1)))
            for (FaceKey k : data.at(q))
                if (k.dir() == d.get3DDataValue()) return true;
        return false;
    }

    /** Wipe the paint within r of c off the faces in this plane. */
    private static boolean erase(ServerLevel level, GraffitiData data, Direction d, double plane, Vec3 c, double r) {
        boolean any = false;
        // The two in-plane axes of this face.
        Direction.Axis ax = d.getAxis();
        double a0 = ax == Direction.Axis.X ? c.z : c.x;
        double b0 = ax == Direction.Axis.Y ? c.z : c.y;
        for (int ia = (int) Math.floor(a0 - r); ia <= (int) Math.floor(a0 + r); ia++)
            for (int ib = (int) Math.floor(b0 - r); ib <= (int) Math.floor(b0 + r); ib++) {
                Vec3 probe = switch (ax) {
                    case X -> new Vec3(plane, ib + 0.5, ia + 0.5);
                    case Y -> new Vec3(ia + 0.5, plane, ib + 0.5);
                    case Z -> new Vec3(ia + 0.5, ib + 0.5, plane);
                };
                BlockPos b = BlockPos.containing(probe.x - d.getStepX() * 0.001,
                        probe.y - d.getStepY() * 0.001, probe.z - d.getStepZ() * 0.001);
                int depth = FaceKey.depthIn(b, d, plane);
                if (depth < 0) continue;
                FaceKey key = FaceKey.of(b, d, depth);
                int[] px = data.face(key);
                if (px == null) continue;
                double[] uc = uv(b, d, c);
                boolean changed = false;
                boolean left = false;
                for (int j = 0; j < RES; j++)
                    for (int i = 0; i < RES; i++) {
                        int k = j * RES + i;
                        // Cells with zero alpha count as unpainted, and they also do not keep the
                        // face alive.
                        if (px[k] >>> 24 == 0) continue;
                        if (Math.hypot((i + 0.5) / RES - uc[0], (j + 0.5) / RES - uc[1]) < r) {
                            px[k] = 0;
                            changed = true;
                        } else left = true;
                    }
                if (!changed) continue;
                any = true;
                // A face with no paint left is removed outright rather than kept as an empty
                // array.
                if (!left) data.remove(key);
                data.setDirty();
                DIRTY.computeIfAbsent(level, l -> new HashSet<>()).add(key);
            }
        return any;
    }

    // --- sync --------------------------------------------------------------------------------

    public static void flush(MinecraftServer server) {
        if (DIRTY.isEmpty()) return;
        for (var e : DIRTY.entrySet()) {
            GraffitiData data = GraffitiData.get(e.getKey());
            for (FaceKey key : e.getValue()) {
                int[] px = data.face(key);
                // A removed face is sent with an empty payload, which unpack turns into null.
                GraffitiNetwork.sendFace(e.getKey(), key, px == null ? new byte[0] : pack(px));
            }
        }
        DIRTY.clear();
    }

    public static void sendChunk(ServerPlayer player, ServerLevel level, ChunkPos chunk) {
        GraffitiData data = GraffitiData.get(level);
        for (FaceKey key : data.inChunk(chunk.toLong())) {
            int[] px = data.face(key);
            if (px != null) GraffitiNetwork.sendFaceTo(player, key, pack(px));
        }
    }

    /**
     * Drops all paint on a removed block and marks the faces for sending.
     */
    public static void blockGone(ServerLevel level, BlockPos pos) {
        GraffitiData data = GraffitiData.get(level);
        for (FaceKey k : data.at(pos)) {
            data.remove(k);
            // Removed faces are queued so that the next flush sends them as empty.
            DIRTY.computeIfAbsent(level, l -> new HashSet<>()).add(k);
        }
    }

    public static void serverStopped() {
        SESSIONS.clear();
        DIRTY.clear();
        WIPES.clear();
    }

    public static byte[] pack(int[] px) {
        // One face of 1024 pixels becomes 4096 bytes. ByteBuffer writes them big-endian, and
        // unpack reads them back in the same order.
        ByteBuffer buf = ByteBuffer.allocate(px.length * 4);
        for (int p : px) buf.putInt(p);
        Deflater def = new Deflater(Deflater.BEST_SPEED);
        def.setInput(buf.array());
        def.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[2048];
        while (!def.finished()) out.write(chunk, 0, def.deflate(chunk));
        // end() releases the deflater's native memory. It is not freed when the method returns.
        def.end();
        return out.toByteArray();
    }

    /**
     * Inverse of {@link #pack(int[])} for the packets that carry whole faces.
     *
     * @return the decoded pixels, or {@code null} if the payload is empty, corrupt or too short
     *     for one whole face
     */
    @Nullable
    public static int[] unpack(byte[] bytes) {
        int[] px = new int[RES * RES];
        // An empty payload means a face without paint.
        if (bytes.length == 0) return null;
        Inflater inf = new Inflater();
        inf.setInput(bytes);
        byte[] raw = new byte[px.length * 4];
        try {
            // Inflate until the buffer is full, the stream ends, or the input runs out.
            int n = 0;
            while (n < raw.length && !inf.finished()) {
                int k = inf.inflate(raw, n, raw.length - n);
                // When no progress is made and more input or a dictionary is needed, the loop
                // stops rather than spinning forever.
                if (k == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                n += k;
            }
            // Anything other than exactly 4096 bytes is rejected, so a partial face is never
            // returned.
            if (n != raw.length) return null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            // end() runs on every path, including the early returns and the exception.
            inf.end();
        }
        ByteBuffer buf = ByteBuffer.wrap(raw);
        for (int i = 0; i < px.length; i++) px[i] = buf.getInt();
        return px;
    }
}
