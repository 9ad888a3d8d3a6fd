/*
 * Drives the client screen of a printing press: it draws the forme bed, the nine press slots with
 * their labels, the player inventory, a status line and a pull lever on a vertical track. A
 * left-button drag on the lever moves `bar` down. Once it reaches the bottom, `pull()` sends the
 * pull request to the server and uses `state()` to predict the result locally, so a refusal can be
 * flashed at once. `render()` springs the released lever back and publishes the press position and
 * lever throw in static fields, which `liveBar(BlockPos)` reads and `removed()` clears.
 */
package solvitor.client;

import solvitor.block.PressMenu;
import solvitor.block.PrintingPressBlockEntity;
import solvitor.init.ModItems;
import solvitor.network.TypographyNetwork;
import solvitor.page.Page;
import solvitor.page.PageData;
import solvitor.page.PlacedImage;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The printing press screen. The forme bed is drawn at 0.44 scale, the supply
 * slots carry labels beside them, and the lever stands at the right: dragging
 * it down to the bottom of its track pulls a print. The lever position of the
 * open press is published through {@link #liveBar(BlockPos)} so the block can
 * be drawn following the drag.
 */
public class PrintingPressScreen extends AbstractContainerScreen<PressMenu> {

    /**
     * Scales the full page onto the bed, so the bed size is `Page.WIDTH` and `Page.HEIGHT` times
     * 0.44, rounded.
     */
    private static final float FORME_SCALE = 0.44f;

    /**
     * Offsets from the panel origin (`leftPos`, `topPos`); the track runs from `TRACK_TOP` down
     * `TRACK_LEN` pixels.
     */
    private static final int BED_X   = 8;
    private static final int BED_Y   = 20;
    private static final int TRACK_X = 216;
    private static final int TRACK_TOP = 26;
    private static final int TRACK_LEN = 84;

    /**
     * Left edge of the supply labels; `supplyTooltip` also ends its hover band 82 pixels past it.
     */
    private static final int LABEL_X = 117;

    /** How long a flash report stays on screen. */
    private static final long FLASH_MS = 2500;

    private static final ResourceLocation HANDLE_TEX = ResourceLocation.fromNamespaceAndPath("glaidens_typography", "textures/gui/press_handle.png");

    /**
     * Label colours: `NEED` wins when a slot is missing, then `OK`, else `OPTIONAL`.
     */
    private static final int OK   = 0xFF8CC870;
    private static final int NEED = 0xFFE06A50;
    private static final int OPTIONAL = 0xFF948C7E;

    /** Handle throw, 0 = raised, 1 = fully pulled. */
    private float bar;
    /** Position of the press whose screen is open. */
    @Nullable
    private static BlockPos livePos;
    /**
     * Rewritten every frame while the screen renders; only meaningful when `livePos` matches the
     * asked position.
     */
    private static float liveBar;

    /**
     * The handle throw of the press at {@code pos} while its screen is open,
     * or -1 when another press (or none) is open.
     */
    public static float liveBar(BlockPos pos) {
        // -1 is the sentinel for "not being dragged here", since real throws lie in 0..1.
        return livePos != null && livePos.equals(pos) ? liveBar : -1f;
    }

    @Override
    public void removed() {
        // Clearing the position stops `liveBar` reporting a throw once the screen is gone.
        livePos = null;
        super.removed();
    }
    private boolean dragging;
    /** Latches once the throw completes, cleared once the handle has sprung back near the top. */
    private boolean fired;
    /**
     * Seeded at construction, so the first frame's spring step measures time since the screen
     * opened.
     */
    private long lastFrame = Util.getMillis();

    @Nullable private Component flash;
    private long flashUntil;

    public PrintingPressScreen(PressMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 232;
        this.imageHeight = 248;
    }

    @Nullable
    private PrintingPressBlockEntity press() {
        if (minecraft == null || minecraft.level == null) return null;
        // Returns null when the block at the menu position is no longer a press, so callers must
        // handle null.
        return minecraft.level.getBlockEntity(menu.pos()) instanceof PrintingPressBlockEntity be ? be : null;
    }

    private PrintingPressBlockEntity.PullResult state(PrintingPressBlockEntity be) {
        // The block entity's own check is refined here: a print it allows is refused when the page
        // has a colour image but no process ink is left.
        PrintingPressBlockEntity.PullResult r = be.check();
        if (r == PrintingPressBlockEntity.PullResult.PRINTED && be.processLeft() <= 0 && needsColour(be.page())) {
            r = PrintingPressBlockEntity.PullResult.NO_PROCESS_INK;
        }
        // A full output tray blocks the pull.
        if (r == PrintingPressBlockEntity.PullResult.PRINTED) {
            boolean full = true;
            // Slots 5 to 8 are the output tray; it counts as full only when every one of them
            // holds something.
            for (int i = 5; i < 9; i++) {
                if (menu.getSlot(i).getItem().isEmpty()) full = false;
            }
            if (full) r = PrintingPressBlockEntity.PullResult.TRAY_FULL;
        }
        return r;
    }

    /** Whether the page has a colour image, as its tile or placed, and so needs process ink. */
    private static boolean needsColour(PageData page) {
        // The tile image counts only when the tile is present; any placed colour image also
        // suffices.
        if (page.tile().present() && ClientImages.get(page.tile().imageId()).colour()) return true;
        for (PlacedImage im : page.images()) {
            if (ClientImages.get(im.id()).colour()) return true;
        }
        return false;
    }

    private int handleY() {
        // Maps the throw to screen y; for example, bar 0.5 gives `topPos + 26 + 42 = topPos + 68`.
        return topPos + TRACK_TOP + Math.round(bar * TRACK_LEN);
    }

    private boolean overHandle(double mx, double my) {
        int hx = leftPos + TRACK_X;
        int hy = handleY();
        // The hit box is 24 by 16 pixels, centred on the handle.
        return mx >= hx - 12 && mx <= hx + 12 && my >= hy - 8 && my <= hy + 8;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Consuming the click keeps the slot handling in the superclass from seeing a press on the
        // lever.
        if (button == 0 && overHandle(mx, my)) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!dragging) return super.mouseDragged(mx, my, button, dx, dy);
        // The current throw is the lower clamp bound, so dragging can only push the handle down.
        // For example, at bar 0.4 a mouse 20 pixels below the track top (20/84 ≈ 0.24) leaves bar
        // at 0.4; it rises only by the spring in `render`.
        bar = Mth.clamp((float) (my - topPos - TRACK_TOP) / TRACK_LEN, bar, 1f);
        // 0.97 of the 84-pixel track is about 81.5 pixels. The latch makes one throw send one
        // pull, however long the drag stays at the bottom.
        if (!fired && bar >= 0.97f) {
            fired = true;
            pull();
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (dragging) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    private void pull() {
        PrintingPressBlockEntity be = press();
        if (be == null) return;
        // The request is sent whatever the local prediction says; the server decides. The
        // prediction only chooses a flash message, whose key is the enum name in lower case, for
        // example `TRAY_FULL` becomes `...press.tray_full`.
        PacketDistributor.sendToServer(new TypographyNetwork.C2SPressPull(menu.pos()));
        PrintingPressBlockEntity.PullResult r = state(be);
        if (r != PrintingPressBlockEntity.PullResult.PRINTED) {
            flash = Component.translatable("screen.glaidens_typography.press." + r.name().toLowerCase());
            flashUntil = Util.getMillis() + FLASH_MS;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = Util.getMillis();
        // Frame time in seconds; at 2.2 per second a full throw springs back in about 0.45 s.
        float dt = (now - lastFrame) / 1000f;
        lastFrame = now;
        if (!dragging && bar > 0f) {
            // A released handle springs back; the latch resets only once it
            // is nearly raised, so one throw fires once.
            bar = Math.max(0f, bar - dt * 2.2f);
            if (bar < 0.1f) fired = false;
        }
        // Published each frame so the block can be drawn following the drag.
        livePos = menu.pos();
        liveBar = bar;
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
        // Drawn after the item tooltip so the supply hint appears on top when both apply.
        supplyTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Fullscreen wash
        g.fill(0, 0, this.width, this.height, FlatUi.BACKDROP);
        FlatUi.panel(g, x, y, imageWidth, imageHeight);

        PrintingPressBlockEntity be = press();

        // Forme bed
        int bedW = Math.round(Page.WIDTH * FORME_SCALE);
        int bedH = Math.round(Page.HEIGHT * FORME_SCALE);
        int bx = x + BED_X;
        int by = y + BED_Y;
        // Two nested fills form a dark outer rim and a lighter inner frame around the bed.
        g.fill(bx - 3, by - 3, bx + bedW + 3, by + bedH + 3, 0xFF2A2724);
        g.fill(bx - 2, by - 2, bx + bedW + 2, by + bedH + 2, 0xFF4A4640);
        if (be != null && !be.forme().isEmpty()) {
            g.pose().pushPose();
            g.pose().translate(bx, by, 0);
            g.pose().scale(FORME_SCALE, FORME_SCALE, 1f);
            PageRenderer.drawForme(g, font, be.page(), 0, 0, 0xFF8E8C86,
                    be.inkLeft() > 0 ? 0xFF000000 | be.inkColor() : 0xFFE4E0D6);
            g.pose().popPose();
        } else {
            g.drawCenteredString(font, Component.translatable("screen.glaidens_typography.press.bed_empty_short"),
                    bx + bedW / 2, by + bedH / 2 - 4, OPTIONAL);
        }
        // Darken the bed as the handle comes down.
        if (bar > 0f) {
            g.pose().pushPose();
            g.pose().translate(0f, 0f, 50f);
            // A black overlay whose alpha is the throw times 150; a full pull gives 150 of 255.
            // The z shift keeps it above the forme.
            g.fill(bx - 2, by - 2, bx + bedW + 2, by + bedH + 2, (int) (bar * 150f) << 24);
            g.pose().popPose();
        }

        // Supply and tray slots; empty supply slots show a faded ghost of what they take.
        for (int i = 0; i < 9; i++) {
            Slot s = menu.getSlot(i);
            int sx = x + s.x;
            int sy = y + s.y;
            // Only supply slots 0 to 4 can be flagged; tray slots 5 to 8 never are.
            boolean need = be != null && i < 5 && missing(be, i);
            FlatUi.slot(g, sx, sy, need);
            if (i < 5 && !s.hasItem()) {
                g.renderFakeItem(ghost(i), sx, sy);
                g.pose().pushPose();
                // Raised to z 200 so the translucent fill lies over the ghost item and fades it.
                g.pose().translate(0f, 0f, 200f);
                g.fill(sx, sy, sx + 16, sy + 16, 0xB015120F);
                g.pose().popPose();
            }
        }
        // Player inventory and hotbar
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 4; r++) {
                int sx = x + PressMenu.INV_X + c * 18;
                // Rows 0 to 2 sit at 0, 18 and 36; the hotbar row at 58 leaves a 4-pixel gap.
                int sy = y + PressMenu.INV_Y + (r < 3 ? r * 18 : 58);
                FlatUi.slot(g, sx, sy, false);
            }
        }

        // Handle track
        int tx = x + TRACK_X;
        int top = y + TRACK_TOP;
        g.fill(tx - 2, top - 6, tx + 2, top + TRACK_LEN + 6, 0xFF1C1A18);
        int hy = handleY();
        // `state` is re-evaluated every frame, so the lever follows supply changes at once.
        boolean ready = be != null && state(be) == PrintingPressBlockEntity.PullResult.PRINTED;
        // The handle is bright while a pull would print and dimmed while it would not.
        boolean hot = dragging || overHandle(mouseX, mouseY);
        // Brightness multipliers: a lever that would not print is drawn at 0.45, or 0.60 when
        // hovered or dragged.
        float tint = ready ? (hot ? 1.15f : 1.0f) : (hot ? 0.60f : 0.45f);
        g.setColor(Math.min(1f, tint), Math.min(1f, tint), Math.min(1f, tint), 1f);
        // The 10 by 5 texture is stretched to 24 by 12 and centred on the track and handle
        // position.
        g.blit(HANDLE_TEX, tx - 12, hy - 6, 24, 12, 0f, 0f, 10, 5, 10, 5);
        // Resets the tint so later drawing is not darkened.
        g.setColor(1f, 1f, 1f, 1f);
        // The arrow blinks, on for 500 ms and off for 500 ms, only while a pull would print and
        // the lever is fully raised.
        if (ready && bar == 0f && (now() / 500) % 2 == 0) {
            g.drawCenteredString(font, "↓", tx, hy + 9, FlatUi.BRASS);
        }
    }

    private static long now() {
        return Util.getMillis();
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 6, FlatUi.BRASS, false);
        g.drawString(font, Component.translatable("screen.glaidens_typography.press.pull"), 204, 122, OPTIONAL, false);
        PrintingPressBlockEntity be = press();
        if (be == null) return;
        for (int i = 0; i < 5; i++) {
            // Labels sit 20 pixels apart, starting 4 below the bed top: slot 0 at y 24, down to
            // slot 4 at y 104.
            int ly = BED_Y + i * 20 + 4;
            int lx = LABEL_X;
            if (i == 3) {
                // Swatch of the loaded ink colour.
                g.fill(lx, ly, lx + 7, ly + 7, 0xFF3A3530);
                // The swatch shows the ink colour only while ink is left; otherwise only its dark
                // frame is drawn.
                if (be.inkLeft() > 0) g.fill(lx + 1, ly + 1, lx + 6, ly + 6, 0xFF000000 | be.inkColor());
                lx += 10;
            }
            g.drawString(font, label(be, i), lx, ly, missing(be, i) ? NEED : ok(be, i) ? OK : OPTIONAL, false);
        }
        g.drawString(font, Component.translatable("screen.glaidens_typography.press.tray"), 8, 132, FlatUi.TEXT, false);

        PrintingPressBlockEntity.PullResult r = state(be);
        Component line;
        int colour;
        // A live flash overrides the status until it expires, always in the warning colour.
        if (flash != null && Util.getMillis() < flashUntil) {
            line = flash;
            colour = NEED;
        } else if (r == PrintingPressBlockEntity.PullResult.PRINTED) {
            // With a poster plate, the status gives the current tile number and the tile count,
            // `cols * rows`.
            line = be.posterPlate() != null
                    ? Component.translatable("screen.glaidens_typography.press.ready_poster",
                            be.currentTile().number(), be.currentTile().cols() * be.currentTile().rows())
                    : Component.translatable(be.overprinting() ? "screen.glaidens_typography.press.ready_over"
                            : "screen.glaidens_typography.press.ready");
            colour = OK;
        } else {
            line = Component.translatable("screen.glaidens_typography.press." + r.name().toLowerCase());
            colour = NEED;
        }
        // Trimmed to the panel width less 10 pixels, so a long message cannot overflow the panel.
        g.drawCenteredString(font, font.plainSubstrByWidth(line.getString(), imageWidth - 10), imageWidth / 2, 151, colour);
    }

    private Component label(PrintingPressBlockEntity be, int slot) {
        return switch (slot) {
            case 0 -> Component.translatable(be.posterPlate() != null
                    ? "screen.glaidens_typography.press.slot.poster" : "screen.glaidens_typography.press.slot.forme");
            case 1 -> Component.translatable(be.overprinting()
                    ? "screen.glaidens_typography.press.slot.over_on" : "screen.glaidens_typography.press.slot.over");
            case 2 -> Component.translatable("screen.glaidens_typography.press.slot.paper", be.paper());
            case 3 -> Component.translatable("screen.glaidens_typography.press.slot.ink", be.inkLeft());
            default -> Component.translatable("screen.glaidens_typography.press.slot.process", be.processLeft());
        };
    }

    private boolean missing(PrintingPressBlockEntity be, int slot) {
        return switch (slot) {
            case 0 -> be.forme().isEmpty() || be.page().isBlank();
            // Paper is not needed while overprinting.
            case 2 -> !be.overprinting() && be.paper() <= 0;
            case 3 -> be.inkLeft() <= 0;
            // Process ink is flagged only when a forme is loaded and its page has a colour image.
            case 4 -> be.processLeft() <= 0 && !be.forme().isEmpty() && needsColour(be.page());
            default -> false;
        };
    }

    private boolean ok(PrintingPressBlockEntity be, int slot) {
        return switch (slot) {
            // Slot 1 turns green only while overprinting and slot 4 only with process ink. Other
            // slots default to true, but `missing` is checked first.
            case 1 -> be.overprinting();
            case 4 -> be.processLeft() > 0;
            default -> true;
        };
    }

    private static ItemStack ghost(int slot) {
        return switch (slot) {
            case 0 -> new ItemStack(ModItems.FORME.get());
            case 1 -> new ItemStack(ModItems.TYPED_SHEET.get());
            case 2 -> new ItemStack(Items.PAPER);
            case 3 -> new ItemStack(Items.INK_SAC);
            default -> new ItemStack(ModItems.PROCESS_INKS.get());
        };
    }

    private void supplyTooltip(GuiGraphics g, int mx, int my) {
        // Suppressed while a stack is carried, so the hint does not hide the drop target.
        if (!menu.getCarried().isEmpty()) return;
        for (int i = 0; i < 5; i++) {
            Slot s = menu.getSlot(i);
            int sy = topPos + s.y;
            // The hover band is 18 pixels tall and runs from the slot's left edge across its label
            // to `LABEL_X + 82`.
            boolean over = my >= sy - 1 && my < sy + 17 && mx >= leftPos + s.x - 1 && mx < leftPos + LABEL_X + 82;
            // Over an occupied slot itself the hint is skipped, leaving room for the item's own
            // tooltip.
            if (!over || s.hasItem() && mx < leftPos + s.x + 17) continue;
            g.renderTooltip(font, font.split(Component.translatable(
                    "screen.glaidens_typography.press.tip." + i), 200), mx, my);
            // Only the first matching row shows a tooltip.
            return;
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is the screen's own backdrop and panel, drawn by `renderBg`.
        renderBg(g, partialTick, mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while the press is open.
        return false;
    }
}
