/*
 * Draws the die cutter's container screen and turns its button clicks into menu button ids for the
 * server. init places three mode buttons (ids 0 to 2) and four grid steppers (ids 10 to 13), and
 * all of them send their id through press. Each frame, render shows the steppers only in grid
 * mode; renderBg then draws the panel, slots, ghost sheet hints and progress bar, and renderLabels
 * adds mode-specific labels and a status line. Everything drawn depends on the menu's mode, state,
 * progress, cols and rows.
 */
package solvitor.client;

import solvitor.block.DieCutterBlockEntity;
import solvitor.block.DieCutterMenu;
import solvitor.block.DieCutting;
import solvitor.init.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Die cutter screen: three mode buttons, grid steppers for grid mode, slots with ghost sheet hints, a progress bar and a status line. */
public class DieCutterScreen extends AbstractContainerScreen<DieCutterMenu> {
    /**
     * Status colours: OK marks the working state, and NEED marks a full tray or a missing
     * template.
     */
    private static final int OK = 0xFF8CC870, NEED = 0xFFE06A50;

    public DieCutterScreen(DieCutterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = DieCutterMenu.WIDTH;
        this.imageHeight = DieCutterMenu.HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        int bh = 13, y = topPos + 16, w = 52;
        String[] names = {"contour", "template", "grid"};
        // The buttons are 52 wide with a 2-pixel gap, so they start 8, 62 and 116 pixels from the
        // panel's left edge; the loop index i is also the button id.
        for (int i = 0; i < 3; i++) {
            // The lambdas need their own effectively final copy of the loop index.
            int id = i;
            addRenderableWidget(new FlatUi.FlatButton(leftPos + 8 + i * (w + 2), y, w, bh,
                    Component.translatable("screen.glaidens_typography.cutter.mode." + names[i]), b -> press(id),
                    () -> menu.mode() == id, false)
                    .tip(Component.translatable("screen.glaidens_typography.cutter.mode." + names[i] + "_tip")));
        }
        int gx = leftPos + 8, gy = topPos + 68;
        // grid stepper buttons (shown only in grid mode)
        addRenderableWidget(new GridButton(gx + 58, gy, "\u2212", 10));
        addRenderableWidget(new GridButton(gx + 72, gy, "+", 11));
        addRenderableWidget(new GridButton(gx + 58, gy + 16, "\u2212", 12));
        addRenderableWidget(new GridButton(gx + 72, gy + 16, "+", 13));
    }

    /**
     * A separate type lets render pick out the steppers with an instanceof check.
     */
    private final class GridButton extends FlatUi.FlatButton {
        GridButton(int x, int y, String l, int id) {
            super(x, y, 13, 13, Component.literal(l), b -> press(id), () -> false, false);
        }
    }

    private void press(int id) {
        // The id goes to the server-side menu; with no client game mode, the click does nothing.
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        // Clears focus so the clicked button does not keep keyboard focus.
        setFocused(null);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The grid steppers show exactly in grid mode; a hidden widget is neither drawn nor clicked.
        for (var w : children()) if (w instanceof GridButton b) b.visible = menu.mode() == DieCutting.GRID;
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        g.fill(0, 0, width, height, FlatUi.BACKDROP);
        FlatUi.panel(g, x, y, imageWidth, imageHeight);

        for (Slot s : menu.slots) {
            int sx = x + s.x, sy = y + s.y;
            boolean template = s.index == DieCutterBlockEntity.TEMPLATE;
            // The template slot gets the highlighted frame when the machine reports that it needs
            // a template.
            boolean needed = template && menu.state() == DieCutterBlockEntity.NEED_TEMPLATE;
            if (!s.isActive()) continue;
            FlatUi.slot(g, sx, sy, needed);
            // An empty input or template slot shows a sheet icon under a translucent tint as a
            // hint of what goes there.
            if ((s.index == DieCutterBlockEntity.IN || template) && !s.hasItem()) {
                g.renderFakeItem(new ItemStack(ModItems.TYPED_SHEET.get()), sx, sy);
                g.pose().pushPose();
                // Moves forward in depth so the tint is drawn over the fake item, not under it.
                g.pose().translate(0, 0, 200);
                g.fill(sx, sy, sx + 16, sy + 16, 0xB015120F);  // ghost tint
                g.pose().popPose();
            }
        }

        // Progress bar with an arrow drawn above it.
        int cx = x + 64, ay = y + 54, len = 26;
        g.fill(cx, ay, cx + len, ay + 4, 0xFF2A2724);
        // The fill scales progress to the bar length; for example, progress at half of PERIOD
        // gives round(26 * 0.5) = 13 pixels.
        int fill = Math.round(len * menu.progress() / (float) DieCutterBlockEntity.PERIOD);
        if (fill > 0) g.fill(cx, ay, cx + fill, ay + 4, FlatUi.BRASS);
        g.drawString(font, "\u2192", cx + len / 2 - 3, ay - 10, FlatUi.MUTED, false);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Label coordinates here are relative to the panel's top-left corner.
        g.drawString(font, title, 8, 5, FlatUi.BRASS, false);
        g.drawString(font, Component.translatable("screen.glaidens_typography.cutter.sheets"),
                28, 48, FlatUi.TEXT, false);

        // Template mode names the template slot (in NEED colour while a template is missing), grid
        // mode shows the column and row counts beside their steppers, and contour mode shows a
        // wrapped note.
        if (menu.mode() == DieCutting.TEMPLATE) {
            Component tlab = Component.translatable("screen.glaidens_typography.cutter.template");
            g.drawString(font, tlab, 28, 78, menu.state() == DieCutterBlockEntity.NEED_TEMPLATE ? NEED : FlatUi.TEXT, false);
        } else if (menu.mode() == DieCutting.GRID) {
            g.drawString(font, Component.translatable("screen.glaidens_typography.cutter.cols", menu.cols()), 8, 71, FlatUi.TEXT, false);
            g.drawString(font, Component.translatable("screen.glaidens_typography.cutter.rows", menu.rows()), 8, 87, FlatUi.TEXT, false);
        } else {
            g.drawWordWrap(font, Component.translatable("screen.glaidens_typography.cutter.contour_note"),
                    8, 70, 84, FlatUi.MUTED);
        }

        // Status line.
        Component status;
        int scolour;
        switch (menu.state()) {
            case DieCutterBlockEntity.WORKING -> { status = Component.translatable("screen.glaidens_typography.cutter.working"); scolour = OK; }
            case DieCutterBlockEntity.TRAY_FULL -> { status = Component.translatable("screen.glaidens_typography.cutter.full"); scolour = NEED; }
            case DieCutterBlockEntity.NEED_TEMPLATE ->
                    { status = Component.translatable("screen.glaidens_typography.cutter.need_template"); scolour = NEED; }
            // Idle and any other state value fall back to the muted idle text.
            default -> { status = Component.translatable("screen.glaidens_typography.cutter.idle"); scolour = FlatUi.MUTED; }
        }
        g.drawCenteredString(font, status, imageWidth / 2, 108, scolour);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Uses the flat backdrop and panel in place of the default screen background.
        renderBg(g, pt, mx, my);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a single-player game running while the screen is open.
        return false;
    }
}
