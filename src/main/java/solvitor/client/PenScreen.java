/*
 * A desk screen where the pen draws strokes on the page. A left click starts a point list, drags
 * add points while ink, point and stroke limits allow, and release freezes it into a Stroke in the
 * ink colour; Ctrl+Z drops the last committed one. The distance moved each tick drives a looping
 * scratch sound. Closing sends all committed strokes once.
 */
package solvitor.client;

import solvitor.init.ModItems;
import solvitor.item.InkTools;
import solvitor.network.InkNetwork;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;
import solvitor.page.Stroke;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Hand-drawn artwork at the desk. One stroke per click-drag, a dot for a
 * plain click; a stroke only grows while the pen has ink left for it.
 * Ctrl+Z removes the last stroke. On close all strokes are sent to the
 * server in one packet.
 */
public class PenScreen extends DeskScreen {
    /**
     * Minimum page-space move before a drag adds a point.
     */
    private static final float STEP = 0.5f;

    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Points of the stroke being drawn, or null when none is in progress; drag and release defer
     * to the parent screen when it is null.
     */
    private List<Integer> current;
    private float lastX, lastY;
    private boolean sent;
    private float movedThisTick;
    private float speed;
    private PenLoopSound scratch;

    public PenScreen(SheetTarget target) {
        super(Component.translatable("item.glaidens_typography.pen"), target, ModItems.PEN.get());
    }

    private int color() { return InkTools.inkColor(minecraft.player.getMainHandItem()); }

    /** Ink left once the art drawn so far is accounted for. */
    private float inkLeft() {
        ItemStack pen = minecraft.player.getMainHandItem();
        float used = 0;
        // Each committed stroke costs its rounded length, at least 1: a length of 2.4 costs 2 and
        // a dot of 0.3 costs 1. The stroke in progress counts unrounded.
        for (Stroke k : strokes) used += Math.max(1, Math.round(k.length()));
        if (current != null) used += new Stroke(0, current).length();
        return InkTools.penInkLeft(pen) - used;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && onPage(mx, my) && inkLeft() > 1 && strokes.size() < InkNetwork.MAX_STROKES_PER_SITTING) {
            current = new ArrayList<>();
            // Only one scratch loop plays; a new one starts after the previous one has stopped.
            if (scratch == null || scratch.isStopped()) {
                scratch = new PenLoopSound(() -> speed);
                minecraft.getSoundManager().play(scratch);
            }
            lastX = toPageX(mx);
            lastY = toPageY(my);
            current.add(Stroke.pack(lastX, lastY));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (current == null) return super.mouseDragged(mx, my, button, dx, dy);
        float x = toPageX(mx), y = toPageY(my);
        float d = (float) Math.hypot(x - lastX, y - lastY);
        // Short moves add nothing and leave lastX and lastY unchanged, so they add up until the
        // pointer is STEP away; the event is consumed either way.
        if (d >= STEP && current.size() < Stroke.MAX_POINTS && inkLeft() > d) {
            current.add(Stroke.pack(x, y));
            movedThisTick += d;
            lastX = x;
            lastY = y;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (current == null) return super.mouseReleased(mx, my, button);
        // A lone point gets a second point, one more than its packed value, so the stroke has two
        // points.
        if (current.size() == 1) current.add(current.get(0) + 1); // a click alone leaves a dot
        strokes.add(new Stroke(color(), List.copyOf(current)));
        current = null;
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_Z && hasControlDown() && !strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void tick() {
        super.tick();
        // Distance dragged over the last tick, read by the sound; zero when no stroke is in
        // progress.
        speed = current == null ? 0 : movedThisTick;
        movedThisTick = 0;
    }

    @Override
    public void removed() {
        if (scratch != null) scratch.finish();
        super.removed();
    }

    @Override
    public void onClose() {
        // sent keeps a second close from sending the strokes again.
        if (!sent && !strokes.isEmpty() && page() != null)
            PacketDistributor.sendToServer(new InkNetwork.C2SPenStrokes(target, List.copyOf(strokes)));
        sent = true;
        super.onClose();
    }

    @Override
    protected void drawOnPage(GuiGraphics g, PageData page, float mx, float my) {
        // committed strokes plus the one in progress
        List<Stroke> all = new ArrayList<>(strokes);
        // The stroke in progress shows only once it has two points.
        if (current != null && current.size() > 1) all.add(new Stroke(color(), current));
        HandworkRenderer.drawStrokesGui(g, all, 0, 0);
        if (mx >= 0 && my >= 0)
            g.fill((int) mx, (int) my, (int) mx + 1, (int) my + 1, 0xFF000000 | color());
    }

    @Override
    protected void drawOverlay(GuiGraphics g, int mouseX, int mouseY) {
        g.drawCenteredString(font, Component.translatable("screen.glaidens_typography.pen.hint"),
                width / 2, height - 12, 0xFF6C685F);
    }
}
