package solvitor.client;

import solvitor.network.InkNetwork;
import solvitor.network.SheetTarget;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.SheetShape;
import solvitor.page.Stroke;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Cut the sheet on the desk with the shears, along a straight line or
 * freehand. A straight cut shows dashed guides from both of its ends to the
 * sheet edge; a freehand line drawn back onto its start closes into a loop.
 */
public class ScissorsScreen extends DeskScreen {

    /** Most points a freehand cut may have. */
    public static final int MAX_POINTS = 398;
    /** Minimum travel between two freehand points. */
    private static final float STEP = 1f;

    private static final int CUT   = 0xFFB03A2A;
    private static final int GUIDE = 0x90B03A2A;

    /** Set by the mode buttons. */
    private boolean freehand;

    @Nullable private List<Integer> path;
    private float lastX, lastY;

    @Nullable private Component flash;
    private long flashUntil;

    public ScissorsScreen(SheetTarget target) {
        super(Component.translatable("item.minecraft.shears"), target, Items.SHEARS);
    }

    @Override
    protected void init() {
        super.init();
        int bw = 90;
        int x = Math.max(4, (int) pageX - bw - 12);
        int y = (int) pageY;
        addRenderableWidget(new FlatUi.FlatButton(x, y, bw, 18,
                Component.translatable("screen.glaidens_typography.scissors.straight"),
                b -> freehand = false, () -> !freehand, false)
                .tip(Component.translatable("screen.glaidens_typography.scissors.straight_tip")));
        addRenderableWidget(new FlatUi.FlatButton(x, y + 22, bw, 18,
                Component.translatable("screen.glaidens_typography.scissors.freehand"),
                b -> freehand = true, () -> freehand, false)
                .tip(Component.translatable("screen.glaidens_typography.scissors.freehand_tip")));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && onPageArea(mx, my)) {
            lastX = toPageX(mx);
            lastY = toPageY(my);
            path = new ArrayList<>();
            // Every cut starts with the press point, even when no drag follows.
            path.add(Stroke.pack(lastX, lastY));
            return true;
        }
        boolean r = super.mouseClicked(mx, my, button);
        // This clears focus after a button click, so keys pressed later go to the screen rather
        // than a button.
        setFocused(null); // keep keyboard focus off the buttons
        return r;
    }

    /** Generous margin, so skimming the edge still starts a cut. */
    private boolean onPageArea(double mx, double my) {
        float x = toPageX(mx);
        float y = toPageY(my);
        float m = 12f;
        // The sheet is 170 by 214 units, so presses from -12 to 182 across and -12 to 226 down
        // start a cut.
        return x >= -m && y >= -m && x <= Page.WIDTH + m && y <= Page.HEIGHT + m;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (path == null) return super.mouseDragged(mx, my, button, dx, dy);
        float x = toPageX(mx);
        float y = toPageY(my);
        if (!freehand) {
            // A straight cut keeps only its start and the current end.
            if (path.size() > 1) path.remove(1);
            path.add(Stroke.pack(x, y));
        } else if (Math.hypot(x - lastX, y - lastY) >= STEP && path.size() < MAX_POINTS) {
            // A point is added only after at least 1 unit of travel. Past 398 points, further
            // movement is dropped.
            path.add(Stroke.pack(x, y));
            lastX = x;
            lastY = y;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (path == null) return super.mouseReleased(mx, my, button);
        List<Integer> cut = path;
        path = null;

        PageData page = page();
        // A click with no drag leaves one point and is ignored.
        if (page == null || cut.size() < 2) return true;
        if (closing(cut)) {
            // Close the loop onto its first point.
            cut = new ArrayList<>(cut);
            // The cut is copied before the start point is appended, so the closed loop ends
            // exactly where it began.
            cut.add(cut.get(0));
        }
        // A cut that does not part the sheet is caught here and never sent. The miss message then
        // shows for 2 s.
        if (SheetShape.cut(SheetShape.mask(page), cut) == null) {
            // Tell the player the cut didn't part the sheet.
            flash = Component.translatable("message.glaidens_typography.scissors.miss");
            flashUntil = Util.getMillis() + 2000;
            return true;
        }
        // The server gets an immutable copy of the points.
        PacketDistributor.sendToServer(new InkNetwork.C2SCut(target, List.copyOf(cut)));
        return true;
    }

    /** A freehand line drawn back onto its start is a closed loop. */
    private boolean closing(List<Integer> p) {
        if (!freehand || p.size() < 8) return false;
        int a = p.get(0);
        int b = p.get(p.size() - 1);
        // A loop closes when the freehand path has at least 8 points and its end lies within 5
        // units of its start.
        return Math.hypot(Stroke.x(a) - Stroke.x(b), Stroke.y(a) - Stroke.y(b)) <= SheetShape.CLOSE;
    }

    @Override
    protected void drawOnPage(GuiGraphics g, PageData page, float mx, float my) {
        if (path == null || path.size() < 2) return;

        if (closing(path)) {
            // Closed loop preview with a marker on its start point.
            List<Integer> loop = new ArrayList<>(path);
            loop.add(path.get(0));
            HandworkRenderer.drawStrokesGui(g, List.of(new Stroke(0x3A9A3A, loop)), 0, 0);
            float sx = Stroke.x(path.get(0)), sy = Stroke.y(path.get(0));
            g.fill((int) sx - 2, (int) sy - 2, (int) sx + 3, (int) sy + 3, 0xFF3A9A3A);
            return;
        }

        // The stroke itself.
        List<Integer> line = new ArrayList<>(path);
        HandworkRenderer.drawStrokesGui(g, List.of(new Stroke(0xB03A2A, line)), 0, 0);

        // Dashed guides extend both ends of the stroke to the sheet edge.
        int n = path.size();
        // Each guide follows the direction of the end segment. With two points, the start guide
        // runs away from the end point and the end guide away from the start.
        float[] a  = {Stroke.x(path.get(1)), Stroke.y(path.get(1))};
        float[] a0 = {Stroke.x(path.get(0)), Stroke.y(path.get(0))};
        float[] b  = {Stroke.x(path.get(n - 2)), Stroke.y(path.get(n - 2))};
        float[] b0 = {Stroke.x(path.get(n - 1)), Stroke.y(path.get(n - 1))};

        dashed(g, a0, toEdge(a, a0));
        dashed(g, b0, toEdge(b, b0));
    }

    /** Where a guide from {@code from} through {@code to} meets the sheet edge. */
    private static float[] toEdge(float[] from, float[] to) {
        float dx = to[0] - from[0];
        float dy = to[1] - from[1];
        // A zero-length segment has no direction, so the guide collapses to its start point and
        // nothing is drawn.
        if (Math.abs(dx) < 1e-4 && Math.abs(dy) < 1e-4) return to;

        // t is the smallest step along the ray that reaches a sheet edge. From (100, 50) heading
        // (10, 0), t = 7 reaches (170, 50).
        float t = Float.MAX_VALUE;
        if (dx > 0) t = Math.min(t, (Page.WIDTH - to[0]) / dx);
        if (dx < 0) t = Math.min(t, (0 - to[0]) / dx);
        if (dy > 0) t = Math.min(t, (Page.HEIGHT - to[1]) / dy);
        if (dy < 0) t = Math.min(t, (0 - to[1]) / dy);
        // A point already outside the sheet gives a negative t, which is clamped to 0, so no guide
        // is drawn.
        t = Math.max(0, t);
        return new float[]{to[0] + dx * t, to[1] + dy * t};
    }

    private static void dashed(GuiGraphics g, float[] p, float[] q) {
        float len = (float) Math.hypot(q[0] - p[0], q[1] - p[1]);
        // Dashes are 2 units long every 4 units, and the last dash is clipped at the edge.
        for (float d = 0; d < len; d += 4f) {
            float t0 = d / len;
            float t1 = Math.min(1f, (d + 2f) / len);
            List<Integer> seg = List.of(
                    Stroke.pack(p[0] + (q[0] - p[0]) * t0, p[1] + (q[1] - p[1]) * t0),
                    Stroke.pack(p[0] + (q[0] - p[0]) * t1, p[1] + (q[1] - p[1]) * t1));
            // The colour is masked to RGB, and the guide's alpha is dropped.
            HandworkRenderer.drawStrokesGui(g, List.of(new Stroke(GUIDE & 0x00FFFFFF, seg)), 0, 0);
        }
    }

    @Override
    protected void drawOverlay(GuiGraphics g, int mouseX, int mouseY) {
        // The closed-loop hint takes priority over a pending miss message.
        if (path != null && closing(path)) {
            g.drawCenteredString(font, Component.translatable("screen.glaidens_typography.scissors.closed"),
                    width / 2, (int) pageY - 12, 0xFF6ACA6A);
        } else if (flash != null && Util.getMillis() < flashUntil) {
            g.drawCenteredString(font, flash, width / 2, (int) pageY - 12, FlatUi.ERROR);
        }
        g.drawCenteredString(font, Component.translatable(freehand
                        ? "screen.glaidens_typography.scissors.hint_free"
                        : "screen.glaidens_typography.scissors.hint_straight"),
                width / 2, height - 12, 0xFF6C685F);
    }
}
