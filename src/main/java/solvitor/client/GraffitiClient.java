package solvitor.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import solvitor.graffiti.FaceKey;
import solvitor.graffiti.Graffiti;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Draws the shared paint in the world: each painted face is a texture rendered after
 * entities, lifted slightly off the surface.
 */
public final class GraffitiClient {

    /** Faces farther than this from the camera are not drawn. */
    private static final double VIEW = 80.0;
    /** How far the paint sits off its surface. */
    private static final double LIFT = 0.004;

    private GraffitiClient() {}

    /** One painted face: its dynamic texture plus the pixels waiting for upload. */
    private static final class Face {
        /**
         * The texture is 32x32, so px must hold at least 1024 entries, indexed y * 32 + x.
         */
        final ResourceLocation id;
        final DynamicTexture tex;
        int[] px;
        boolean dirty = true;

        Face(int n, int[] px) {
            // counter is never reset, not even by clear, so each face gets a texture id that has
            // not been used before in the session.
            this.id = ResourceLocation.fromNamespaceAndPath("glaidens_typography", "dynamic/paint_" + n);
            this.tex = new DynamicTexture(new NativeImage(FaceKey.RES, FaceKey.RES, false));
            this.px = px;
            // Every registered texture must be released again, which happens in receive, dropChunk
            // and clear.
            Minecraft.getInstance().getTextureManager().register(id, tex);
        }
    }

    private static final Map<FaceKey, Face> FACES = new HashMap<>();
    private static int counter;
    @Nullable
    private static MultiBufferSource.BufferSource buffers;

    public static void init() {
        NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
            // The event fires once per stage. Drawing only at AFTER_ENTITIES keeps each face from
            // being drawn several times a frame.
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES)
                render(e.getPoseStack(), e.getCamera().getPosition());
        });
        // Leaving the world must wipe the shared paint.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> clear());
        // So does a chunk unloading: its textures are released with it.
        NeoForge.EVENT_BUS.addListener((ChunkEvent.Unload e) -> {
            // This event also fires for server-side levels. Only the client's unloads drop
            // textures.
            if (e.getLevel().isClientSide())
                dropChunk(e.getChunk().getPos().toLong());
        });
    }

    /** Paint (or wipe with null) a face from server data. */
    public static void receive(FaceKey key, byte[] paint) {
        // A null result means a wipe. The face is removed and its texture released, and wiping an
        // unknown face does nothing.
        int[] px = Graffiti.unpack(paint);
        Face f = FACES.get(key);
        if (px == null) {
            if (f != null) {
                FACES.remove(key);
                net.minecraft.client.Minecraft.getInstance().getTextureManager().release(f.id);
            }
            return;
        }
        // An existing face keeps its texture and is only marked dirty. The upload happens on the
        // next render.
        if (f == null) FACES.put(key, new Face(counter++, px));
        else { f.px = px; f.dirty = true; }
    }

    /**
     * Starts far in the past, so at first a wipe happens only when a painted face is near.
     */
    private static long lastWipe = Long.MIN_VALUE / 2;

    /**
     * Whether breaking at this face should wipe paint: a painted face with the same
     * direction lies within one block of it, or a wipe happened in the last 8 ticks,
     * so a wipe in progress keeps its neighbours wiping as well.
     */
    public static boolean wipes(BlockPos pos, Direction dir) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // With no level loaded, time is treated as 0.
        long now = mc.level == null ? 0 : mc.level.getGameTime();
        boolean near = false;
        for (FaceKey k : FACES.keySet())
            if (k.dir() == dir.get3DDataValue()) {
                BlockPos b = k.blockPos();
                if (Math.abs(b.getX() - pos.getX()) <= 1
                        && Math.abs(b.getY() - pos.getY()) <= 1
                        && Math.abs(b.getZ() - pos.getZ()) <= 1) { near = true; break; }
            }
        // Every wiping call refreshes lastWipe, so the window keeps extending. A wipe near paint
        // at tick 100 makes a call at 107 wipe too, even away from paint.
        boolean wiping = near || lastWipe >= now - 8;
        if (wiping) lastWipe = now;
        return wiping;
    }

    /** Whether this surface carries paint, for hover feedback. */
    public static boolean painted(BlockPos pos, Direction dir) {
        // Matches the exact block and direction at any depth, scanning every face.
        long p = pos.asLong();
        for (FaceKey k : FACES.keySet())
            if (k.pos() == p && k.dir() == dir.get3DDataValue()) return true;
        return false;
    }

    /** Release every paint texture in a freshly unloaded chunk. */
    private static void dropChunk(long chunk) {
        // Each texture is released before its entry leaves the map, so no id leaks.
        FACES.entrySet().removeIf(e -> {
            if (e.getKey().chunk() != chunk) return false;
            net.minecraft.client.Minecraft.getInstance().getTextureManager().release(e.getValue().id);
            return true;
        });
    }

    private static void clear() {
        for (Face f : FACES.values()) net.minecraft.client.Minecraft.getInstance().getTextureManager().release(f.id);
        FACES.clear();
    }

    /** Copy the hand-authored pixels into the dynamic texture: the editor bitmap is
     *  ARGB and the dynamic texture ABGR, so each texel swaps its red and blue. */
    private static void upload(Face f) {
        // If the image is unavailable the face stays dirty and is retried on the next frame.
        NativeImage img = f.tex.getPixels();
        if (img == null) return;
        for (int y = 0; y < FaceKey.RES; y++) {
            for (int x = 0; x < FaceKey.RES; x++) {
                int c = f.px[y * FaceKey.RES + x];
                // Alpha and green stay in place while red and blue trade bytes. 0x80FF2010 becomes
                // 0x801020FF.
                img.setPixelRGBA(x, y, c & 0xFF00FF00 | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        }
        f.tex.upload();
        f.dirty = false;
    }

    private static void render(PoseStack pose, Vec3 cam) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || FACES.isEmpty()) return;
        // Created once and reused for every later frame.
        if (buffers == null)
            buffers = MultiBufferSource.immediate(new ByteBufferBuilder(65536));
        pose.pushPose();
        // Vertices are then given in world coordinates relative to the camera. The pose is read
        // once, after this translation.
        pose.translate(-cam.x, -cam.y, -cam.z);
        PoseStack.Pose p = pose.last();
        for (var e : FACES.entrySet()) {
            BlockPos b = e.getKey().blockPos();
            // This compares squared distances: 80 squared is 6400.
            if (b.distToCenterSqr(cam) > VIEW * VIEW) continue; // too far to draw
            // Faces on air are skipped but kept, so they draw again if the block returns.
            if (mc.level.getBlockState(b).isAir()) continue; // nothing to paint on
            Face f = e.getValue();
            if (f.dirty) upload(f);
            Direction d = e.getKey().direction();
            int depth = e.getKey().depth();
            // A face at depth 0 is lit from the open neighbour it faces; deeper faces
            // take the light of their own block.
            int light = LevelRenderer.getLightColor(mc.level, depth == 0 ? b.relative(d) : b);
            VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucentCull(f.id));
            // Pushes the quad LIFT along the face normal so it does not z-fight with the block
            // surface.
            double ox = d.getStepX() * LIFT, oy = d.getStepY() * LIFT, oz = d.getStepZ() * LIFT;
            // This corner order fixes the winding, which the culling render type depends on.
            corner(vc, p, b, d, depth, 0f, 0f, ox, oy, oz, light);
            corner(vc, p, b, d, depth, 0f, 1f, ox, oy, oz, light);
            corner(vc, p, b, d, depth, 1f, 1f, ox, oy, oz, light);
            corner(vc, p, b, d, depth, 1f, 0f, ox, oy, oz, light);
            // Each face uses its own texture render type, so it is flushed before the next face.
            buffers.endBatch();
        }
        pose.popPose();
    }

    private static void corner(VertexConsumer vc, PoseStack.Pose p, BlockPos b, Direction d,
                               int depth, float u, float v, double ox, double oy, double oz, int light) {
        Vec3 w = FaceKey.at(b, d, depth, u, v);
        // A white tint leaves the texture colours unchanged. The normal follows the face
        // direction.
        PosterRenderer.vertexN(vc, p, (float) (w.x + ox), (float) (w.y + oy), (float) (w.z + oz),
                u, v, 0xFFFFFF, light, d.getStepX(), d.getStepY(), d.getStepZ());
    }
}
