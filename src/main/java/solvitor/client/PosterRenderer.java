/*
 * Draws a poster entity's page in the world, either as a whole sheet or as one square tile of a
 * larger image. render turns the pose to face the wall, floor or ceiling the entity hangs on,
 * lifts it off the surface, and hands off to drawSheet, which is public and static and needs only
 * page data and a pose stack. drawSheet stacks paper, images, typed text, layers, paint, stamps
 * and pen strokes at rising z offsets in one pose, so each later part lies over the earlier ones.
 * Tiled and cut pages branch off early. The helpers at the end each emit one complete entity
 * vertex with colour, UV, light and normal.
 */
package solvitor.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import solvitor.entity.PosterEntity;
import solvitor.init.ModDataComponents;
import solvitor.page.Layer;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;
import solvitor.page.StampMark;
import solvitor.page.Tile;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class PosterRenderer extends EntityRenderer<PosterEntity> {

    /**
     * Serves as the sheet background and as the entity texture; WHITE reuses its namespace.
     */
    static final ResourceLocation PAPER = ResourceLocation.fromNamespaceAndPath(
            "glaidens_typography", "textures/entity/poster_paper.png");

    /**
     * drawSheet is static and fetches the client font itself rather than reading this field.
     */
    private final Font font;

    /**
     * Plain texture for stroke quads, whose visible colour comes only from the vertex colour.
     */
    static final ResourceLocation WHITE = PAPER.withPath("textures/entity/white.png");

    public PosterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.font = ctx.getFont();
    }

    @Override
    public ResourceLocation getTextureLocation(PosterEntity entity) {
        return PAPER;
    }

    @Override
    public void render(PosterEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // A sheet with no page component draws as PageData.EMPTY, so data is never null below.
        PageData data = entity.getSheet().getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY);

        pose.pushPose();
        Direction facing = entity.getDirection();
        // Wall posters only need the entity's yaw. Floor and ceiling posters take their yaw from
        // along() and are then tilted about X: -90 degrees turns the sheet's +z face to +y for UP,
        // +90 turns it to -y for DOWN.
        if (facing.getAxis().isHorizontal()) {
            pose.mulPose(Axis.YP.rotationDegrees(-entity.getYRot()));
        } else if (facing == Direction.UP) {
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - entity.along().toYRot()));
            pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
        } else {
            pose.mulPose(Axis.YP.rotationDegrees(-entity.along().toYRot()));
            pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        }
        // Lift the sheet slightly off the surface it hangs on
        pose.translate(0.0D, 0.0D, 0.011625D);

        drawSheet(data, pose, buffers, light);
        pose.popPose();
        // Runs after popPose, so the base renderer sees the pose without the sheet's rotation and
        // scale.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Expects the pose at the sheet centre with +z out of the face. It scales and translates the
     * top of the stack without pushing or popping, so the caller must wrap it in push/pop, as
     * render does.
     */
    public static void drawSheet(PageData data, PoseStack pose, MultiBufferSource buffers, int light) {
        Font font = Minecraft.getInstance().font;

        // Tiles are drawn in block units as a one-block square and skip the page-unit scaling
        // below.
        if (data.tile().present()) {
            renderTile(data, pose, buffers, light);
            return;
        }

        // Page units to block units, centred on the entity with y pointing down
        float s = 0.004088785F;
        pose.scale(s, -s, s);
        pose.translate(-Page.WIDTH / 2F, -Page.HEIGHT / 2F, 0F);

        // Cut sheets get the pose already in page units, with y pointing down.
        if (data.isCut()) {
            CutSheets.drawWorld(data, pose, buffers, light);
            return;
        }

        PoseStack.Pose last = pose.last();
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(PAPER));
        // White vertex colour leaves the paper texture untinted.
        quad(vc, last, 0, 0, Page.WIDTH, Page.HEIGHT, 0.0F, 0xFFFFFF, light);

        // Images sit on the text grid: x = MARGIN + col * CELL_W, so col 2 with w 3 spans MARGIN +
        // 2 * CELL_W to MARGIN + 5 * CELL_W. Images that are not READY are skipped this frame.
        // Colour images keep their own colours, and all others are tinted with the page ink.
        for (PlacedImage image : data.images()) {
            ClientImages.Entry entry = ClientImages.get(image.id());
            if (entry.state() != ClientImages.State.READY) continue;
            VertexConsumer ivc = buffers.getBuffer(RenderType.entityTranslucent(entry.texture()));
            float ix = Page.MARGIN + image.col() * Page.CELL_W;
            float iy = Page.MARGIN + image.row() * Page.LINE_H;
            quad(ivc, last, ix, iy, ix + image.w() * Page.CELL_W, iy + image.h() * Page.LINE_H,
                    1.5F, entry.colour() ? 0xFFFFFF : data.ink(), light);
        }

        // Text goes at z 3, above the images at 1.5.
        pose.translate(0F, 0F, 3F);

        Matrix4f m = pose.last().pose();
        // ink holds only RGB, so setting the top byte makes the text colour fully opaque ARGB.
        int color = 0xFF000000 | data.ink();
        PageRenderer.layout(font, data.lines().size(), data::line, data::style, data::marks, data.images(),
                (letter, gx, gy, sx, sy) -> {
            // JOML translate and scale change the matrix in place, so each glyph copies m. Without
            // the copy, offsets would pile up from letter to letter.
            Matrix4f glyph = new Matrix4f(m).translate(gx, gy, 0).scale(sx, sy, 1F);
            font.drawInBatch(letter, 0, 0, color, false, glyph, buffers,
                    Font.DisplayMode.POLYGON_OFFSET, 0, light);
        });

        // Each layer adds two z steps: its images, then its text. The steps add up, so with two
        // layers the first gets images at 4 and text at 5, and the second gets 6 and 7.
        for (Layer layer : data.layers()) {
            PageData run = layer.asPage();
            pose.translate(0F, 0F, 1F);
            PoseStack.Pose lp = pose.last();
            for (PlacedImage image : run.images()) {
                ClientImages.Entry entry = ClientImages.get(image.id());
                if (entry.state() != ClientImages.State.READY) continue;
                VertexConsumer ivc = buffers.getBuffer(RenderType.entityTranslucent(entry.texture()));
                float ix = Page.MARGIN + image.col() * Page.CELL_W;
                float iy = Page.MARGIN + image.row() * Page.LINE_H;
                quad(ivc, lp, ix, iy, ix + image.w() * Page.CELL_W, iy + image.h() * Page.LINE_H,
                        0F, entry.colour() ? 0xFFFFFF : run.ink(), light);
            }
            pose.translate(0F, 0F, 1F);
            Matrix4f lm = pose.last().pose();
            int lc = 0xFF000000 | run.ink();
            PageRenderer.layout(font, run.lines().size(), run::line, run::style, run::marks, run.images(),
                    (letter, gx, gy, sx, sy) -> {
                Matrix4f glyph = new Matrix4f(lm).translate(gx, gy, 0).scale(sx, sy, 1F);
                font.drawInBatch(letter, 0, 0, lc, false, glyph, buffers,
                        Font.DisplayMode.POLYGON_OFFSET, 0, light);
            });
        }

        if (!data.paint().isEmpty()) {
            pose.translate(0F, 0F, 0.75F);
            VertexConsumer pv = buffers.getBuffer(RenderType.entityCutoutNoCull(PaintTextures.get(data.paint())));
            // The paint texture is sampled only up to paintU and paintV rather than 1, so its
            // right and bottom edges are not stretched onto the page.
            float paintU = 0.9883721F, paintV = 0.9907407F;
            quadUv(pv, pose.last(), 0, 0, Page.WIDTH, Page.HEIGHT, 0F, 0F, 0F, paintU, paintV, 0xFFFFFF, light);
        }

        // Stamps and strokes share this pose. Strokes sit 0.5 higher, so they lie over the stamps.
        pose.translate(0F, 0F, 1.5F);
        PoseStack.Pose hand = pose.last();
        for (StampMark mk : data.stamps()) {
            ResourceLocation tex = StampTextures.get(mk.imageId(), mk.seed(), mk.fade());
            // Marks whose texture StampTextures cannot give are skipped.
            if (tex == null) continue;
            VertexConsumer svc = buffers.getBuffer(RenderType.entityTranslucent(tex));
            // Each entry is used as x, y, u, v. A fan over n points gives n - 2 triangles: 5
            // points give (0,1,2), (0,2,3) and (0,3,4), and fewer than 3 draw nothing.
            List<float[]> poly = HandworkRenderer.clippedStamp(mk);
            // Fan triangulation; each triangle is sent as a quad with its last vertex repeated
            for (int k = 1; k + 1 < poly.size(); k++) {
                float[] a = poly.get(0), b = poly.get(k), c = poly.get(k + 1);
                vertex(svc, hand, a[0], a[1], 0, a[2], a[3], mk.color(), light);
                vertex(svc, hand, b[0], b[1], 0, b[2], b[3], mk.color(), light);
                vertex(svc, hand, c[0], c[1], 0, c[2], c[3], mk.color(), light);
                vertex(svc, hand, c[0], c[1], 0, c[2], c[3], mk.color(), light);
            }
        }

        // strokeQuads hands back four corners per segment; they map to the UV corners (0,0),
        // (1,0), (1,1), (0,1) of the white texture.
        VertexConsumer ink = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        HandworkRenderer.strokeQuads(data.strokes(),
                (x0, y0, x1, y1, x2, y2, x3, y3, rgb) -> {
                    vertex(ink, hand, x0, y0, 0.5F, 0, 0, rgb, light);
                    vertex(ink, hand, x1, y1, 0.5F, 1, 0, rgb, light);
                    vertex(ink, hand, x2, y2, 0.5F, 1, 1, rgb, light);
                    vertex(ink, hand, x3, y3, 0.5F, 0, 1, rgb, light);
                });
    }

    /**
     * Draws one tile as a unit square from -0.5 to 0.5 with y flipped, so v grows downward like
     * image rows. Layers go paper at z 0, image at 0.012 and paint at 0.02.
     */
    private static void renderTile(PageData data, PoseStack pose, MultiBufferSource buffers, int light) {
        Tile tile = data.tile();

        pose.scale(1F, -1F, 1F);

        if (data.isCut()) {
            CutSheets.drawWorldTile(data, pose, buffers, light);
            return;
        }

        PoseStack.Pose last = pose.last();

        VertexConsumer paper = buffers.getBuffer(RenderType.entityCutoutNoCull(PAPER));
        quadUv(paper, last, -0.5F, -0.5F, 0.5F, 0.5F, 0F, 0F, 0F, 1F, 1F, 0xFFFFFF, light);

        if (!data.paint().isEmpty()) {
            VertexConsumer pv = buffers.getBuffer(RenderType.entityCutoutNoCull(PaintTextures.get(data.paint())));
            // These divisors turn page units into paint UVs. v covers tileTop to tileTop + WIDTH,
            // a square one page-width tall, and u covers 0 to WIDTH / 172.
            float ph = 216, pw = 172;
            quadUv(pv, last, -0.5F, -0.5F, 0.5F, 0.5F, 0.02F, 0F,
                    Page.tileTop() / ph, Page.WIDTH / pw, (Page.tileTop() + Page.WIDTH) / ph,
                    0xFFFFFF, light);
        }

        ClientImages.Entry entry = ClientImages.get(tile.imageId());
        if (entry.state() != ClientImages.State.READY) return;
        VertexConsumer ivc = buffers.getBuffer(RenderType.entityTranslucent(entry.texture()));
        // The tile picks its window of the image: with 3 cols and 2 rows, tile (1, 1) gets u from
        // 1/3 to 2/3 and v from 0.5 to 1.
        float u0 = (float) tile.x() / tile.cols(), v0 = (float) tile.y() / tile.rows();
        quadUv(ivc, last, -0.5F, -0.5F, 0.5F, 0.5F, 0.012F,
                u0, v0, u0 + 1F / tile.cols(), v0 + 1F / tile.rows(),
                entry.colour() ? 0xFFFFFF : data.ink(), light);
    }

    /**
     * Emits the corners (x0,y1), (x1,y1), (x1,y0), (x0,y0), mapping u0/v0 to the x0/y0 edges. quad
     * does the same with the full 0..1 UV range.
     */
    private static void quadUv(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0,
                               float x1, float y1, float z, float u0, float v0, float u1, float v1,
                               int rgb, int light) {
        vertex(vc, pose, x0, y1, z, u0, v1, rgb, light);
        vertex(vc, pose, x1, y1, z, u1, v1, rgb, light);
        vertex(vc, pose, x1, y0, z, u1, v0, rgb, light);
        vertex(vc, pose, x0, y0, z, u0, v0, rgb, light);
    }

    static void quad(VertexConsumer vc, PoseStack.Pose pose, float x0, float y0, float x1, float y1,
                     float z, int rgb, int light) {
        vertex(vc, pose, x0, y1, z, 0, 1, rgb, light);
        vertex(vc, pose, x1, y1, z, 1, 1, rgb, light);
        vertex(vc, pose, x1, y0, z, 1, 0, rgb, light);
        vertex(vc, pose, x0, y0, z, 0, 0, rgb, light);
    }

    /**
     * Splits rgb into bytes with alpha 255, no overlay, and a +z normal transformed by the pose.
     * vertexN takes a custom normal, and vertexA takes a custom alpha.
     */
    static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                       float u, float v, int rgb, int light) {
        vc.addVertex(pose, x, y, z)
                .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0, 0, 1);
    }

    static void vertexN(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                        float u, float v, int rgb, int light, float nx, float ny, float nz) {
        vc.addVertex(pose, x, y, z)
                .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    static void vertexA(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                        float u, float v, int rgb, int light, int alpha) {
        vc.addVertex(pose, x, y, z)
                .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0, 0, 1);
    }

}
