package solvitor.client;

import solvitor.network.SheetTarget;
import solvitor.page.Page;
import solvitor.page.PageData;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * The common shape of a screen that shows one sheet: the fit, the mapping
 * between screen and page space, and closing once the tool leaves the hand.
 *
 * <p>What differs is what is drawn on the page and over it:
 * {@link #drawOnPage} and {@link #drawOverlay}.
 */
public abstract class DeskScreen extends Screen {
    /**
     * Read through each call, so edits made elsewhere show at once.
     */
    protected final SheetTarget target;
    private final Item tool;

    protected float scale;
    protected float pageX;
    protected float pageY;

    protected DeskScreen(Component title, SheetTarget target, Item tool) {
        super(title);
        this.target = target;
        this.tool = tool;
    }

    protected void init() {
        /* Fit the whole page with a margin, never below scale 1, centred. */
        scale = Math.min((height - 40) / (float) Page.HEIGHT, (width - 140) / (float) Page.WIDTH);
        // On small screens the page stays at scale 1 and may overflow the screen.
        scale = Math.max(1, scale);
        pageX = (width - Page.WIDTH * scale) / 2;
        pageY = (height - Page.HEIGHT * scale) / 2;
    }

    /**
     * The sheet as it is <i>now</i>, read through the target each call.
     */
    @Nullable
    protected PageData page() {
        return minecraft == null || minecraft.player == null
                ? null : target.read(minecraft.player);
    }

    /**
     * If page() is non-null, minecraft.player is non-null too. The short-circuit || therefore
     * guards the dereference.
     */
    @Override
    public void tick() {
        /* Close once the sheet is gone or the tool is no longer in the main hand. */
        if (page() == null || !minecraft.player.getMainHandItem().is(tool)) {
            onClose();
        }
    }

    /**
     * The inverse of the translate and scale in render().
     */
    protected float toPageX(double mx) { return (float) ((mx - pageX) / scale); }

    protected float toPageY(double my) { return (float) ((my - pageY) / scale); }

    protected boolean onPage(double mx, double my) {
        float x = toPageX(mx);
        float y = toPageY(my);
        // Inclusive edges, so 170 and 214 themselves count as on the page.
        return x >= 0 && y >= 0 && x <= Page.WIDTH && y <= Page.HEIGHT;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        PageData page = page();
        if (page == null) return;

        g.pose().pushPose();
        g.pose().translate(pageX, pageY, 0);
        g.pose().scale(scale, scale, 1);
        PageRenderer.drawSheetGui(g, font, page);

        /* Raise above everything the page draws; still in page space. */
        g.pose().translate(0, 0, 50);
        drawOnPage(g, page, toPageX(mouseX), toPageY(mouseY));

        g.pose().popPose();

        // Drawn after popPose, so it is in screen coordinates.
        drawOverlay(g, mouseX, mouseY);
    }

    /** Whatever this desk draws in the page's own space. */
    protected abstract void drawOnPage(GuiGraphics g, PageData page, float px, float py);

    /** Whatever this desk draws in screen space over the page. */
    protected abstract void drawOverlay(GuiGraphics g, int mouseX, int mouseY);

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xC0101012);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps ticking, so tick() can notice when the tool leaves the hand.
        return false;
    }
}
