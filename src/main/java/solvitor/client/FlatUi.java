package solvitor.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** One visual vocabulary for our menus: dark backdrop, beveled flat panels, and a
 *  single set of widgets with hover/active states. Every screen draws through this. */
public final class FlatUi {

    private FlatUi() {}

    // Warm graphite tones with a single brass accent.
    public static final int BACKDROP   = 0xD0100E0C;
    public static final int PANEL      = 0xF0221D18;
    public static final int PANEL_EDGE = 0xFF4A4036;
    public static final int BRASS      = 0xFFE0B860; // headings / titles: the accent
    public static final int TEXT       = 0xFFE4DDCF; // body text
    public static final int MUTED      = 0xFF948C7E;
    public static final int ERROR      = 0xFFE06A50;

    // Widget fills: warm neutrals for ordinary controls, stronger tones for the
    // engaged and call-to-action ones.
    static final int BTN       = 0xFF2B2622;
    static final int BTN_HOVER = 0xFF3A332D;
    static final int BTN_ON    = 0xFF7A5C2E; // engaged / this is selected
    static final int ACCENT       = 0xFF8E2E22; // call-to-action base
    static final int ACCENT_HOVER = 0xFFAC3A2B;
    static final int DISABLED     = 0xFF211D1A;

    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // The edge is filled one pixel larger on every side, then the panel covers its inside, so
        // only a 1px frame outside x, y, w, h stays visible. Reversing the two fills would hide
        // the panel.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, PANEL_EDGE);
        g.fill(x, y, x + w, y + h, PANEL);
    }

    // Per-channel offsets for the bevel's top/left edge, bottom/right edge and its
    // two off corners.
    private static final int[] LIGHT = {  51,  49,  42 };
    private static final int[] DARK  = {  22,  18,   9 };
    private static final int[] CORNER = { 43, 39, 33 };

    /**
     * Adds a per-channel offset and clamps each channel at 255. The input alpha is dropped, so the
     * result is always opaque. For example, BTN 0xFF2B2622 with LIGHT gives 0xFF5E574C.
     */
    private static int lift(int rgb, int[] d) {
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + d[0]);
        int gr = Math.min(255, ((rgb >> 8) & 0xFF) + d[1]);
        int b = Math.min(255, (rgb & 0xFF) + d[2]);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    /** A raised face: the 3D language of the mod's blocks, flattened to GUI pixel art. */
    public static void bevel(GuiGraphics g, int x, int y, int w, int h, int face) {
        int light = lift(face, LIGHT);
        int dark = lift(face, DARK);
        int corner = lift(face, CORNER);
        // The face goes down first and the edges overwrite it. The top stops one pixel short and
        // the left starts one row down, so the top-right and bottom-left pixels are left for the
        // corner tone.
        g.fill(x, y, x + w, y + h, face);
        g.fill(x, y, x + w - 1, y + 1, light);                 // top
        g.fill(x, y + 1, x + 1, y + h - 1, light);             // left
        g.fill(x + 1, y + h - 1, x + w, y + h, dark);          // bottom
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, dark);      // right
        g.fill(x + w - 1, y, x + w, y + 1, corner);
        g.fill(x, y + h - 1, x + 1, y + h, corner);
    }

    public static void section(GuiGraphics g, Font font, Component title, int x, int y, int w) {
        g.drawString(font, title, x, y, BRASS, false);   // headings glow with the brand accent
        // The 4px gap keeps the rule off the title. When the title is as wide as the section, no
        // rule is drawn.
        int tw = font.width(title) + 4;                  // rule starts just past the title
        // This is the brass colour at partial alpha, drawn as one pixel row at y + 4.
        if (tw < w) g.fill(x + tw, y + 4, x + w, y + 5, 0x60E0B860);
    }

    /** A button drawn through {@link #bevel}, so every control has physical presence.
     *  {@code lit} holds an on state apart from hover. */
    public static class FlatButton extends Button {
        private final BooleanSupplier lit;
        private final boolean accent;

        public FlatButton(int x, int y, int w, int h, Component label, OnPress onPress,
                          BooleanSupplier lit, boolean accent) {
            super(x, y, w, h, label, onPress, DEFAULT_NARRATION);
            this.lit = lit;
            this.accent = accent;
        }

        public static FlatButton of(int x, int y, int w, int h, Component label, Runnable action) {
            // A plain button that is never lit and never accented.
            return new FlatButton(x, y, w, h, label, b -> action.run(), () -> false, false);
        }

        /**
         * Returns the button itself so it can be chained after construction.
         */
        public FlatButton tip(Component tip) {
            setTooltip(Tooltip.create(tip));
            return this;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean on = lit.getAsBoolean();
            // A disabled button never shows hover.
            boolean hover = isHoveredOrFocused() && active;
            // Precedence runs disabled, then lit, then accent, then plain. A lit button keeps
            // BTN_ON while hovered.
            int fill = !active ? DISABLED
                    : on ? BTN_ON
                    : accent ? (hover ? ACCENT_HOVER : ACCENT)
                    : (hover ? BTN_HOVER : BTN);
            bevel(g, getX(), getY(), width, height, fill);

            Font font = Minecraft.getInstance().font;
            int color = !active ? MUTED : on ? 0xFFFFF4D6 : TEXT;
            Component msg = getMessage();
            int tw = font.width(msg);
            // The 4 leaves 2px padding on each side. A clipped label is left-aligned from 2px in,
            // so its start stays readable.
            if (tw > width - 4) {
                // Long labels are clipped rather than overflowing the button.
                g.enableScissor(getX() + 2, getY(), getX() + width - 2, getY() + height);
                // (height - 8) / 2 centres 8px-high text vertically. A 20px button draws it at y +
                // 6.
                g.drawString(font, msg, getX() + 2, getY() + (height - 8) / 2, color, false);
                g.disableScissor();
            } else {
                g.drawString(font, msg, getX() + (width - tw) / 2, getY() + (height - 8) / 2, color, false);
            }
        }
    }

    /** A slider in the same vocabulary: a groove with a fill and a fixed-size knob,
     *  reporting whole numbers. */
    public static class FlatSlider extends net.minecraft.client.gui.components.AbstractSliderButton {
        private final int min, max;
        private final java.util.function.Function<Integer, Component> label;
        private final java.util.function.IntConsumer apply;

        public FlatSlider(int x, int y, int w, int h, int min, int max, int initial,
                          java.util.function.Function<Integer, Component> label,
                          java.util.function.IntConsumer apply) {
            // Maps the initial value into 0..1. max must exceed min: equal bounds divide by zero
            // in double arithmetic and give NaN or Infinity.
            super(x, y, w, h, Component.empty(), (double) (initial - min) / (max - min));
            this.min = min;
            this.max = max;
            this.label = label;
            this.apply = apply;
            // label is still null while the superclass constructor runs, so the guard at
            // updateMessage skips any call made then. This call sets the first label.
            updateMessage();
        }

        public int intValue() {
            // Rounds to the nearest step. With min 0, max 10 and value 0.46, the result is 5.
            return min + (int) Math.round(value * (max - min));
        }

        @Override
        protected void updateMessage() {
            if (label != null) setMessage(label.apply(intValue()));
        }

        @Override
        protected void applyValue() {
            // The consumer only ever sees whole numbers, and nearby slider positions map to the
            // same integer.
            apply.accept(intValue());
        }

        @Override
        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX(), y = getY();
            bevel(g, x, y, width, height, 0xFF1C1814);                    // groove
            // The fill stays inside the 1px groove border. With width 100 and value 0.5, fillTo is
            // x + 50.
            int fillTo = x + 1 + (int) Math.round(value * (width - 2));
            g.fill(x + 1, y + 1, fillTo, y + height - 1, 0xFF4A3A22);     // lit portion
            // The knob is 3px wide and starts one pixel before the fill's end. It is clamped to [x
            // + 1, x + width - 4] so it never leaves the groove.
            int knob = Math.max(x + 1, Math.min(x + width - 4, fillTo - 1));
            g.fill(knob, y + 1, knob + 3, y + height - 1, isHoveredOrFocused() ? 0xFFFFE09A : BRASS);

            Font font = net.minecraft.client.Minecraft.getInstance().font;
            g.drawString(font, getMessage(), x + (width - font.width(getMessage())) / 2,
                    y + (height - 8) / 2, TEXT, false);
        }
    }

    private static final net.minecraft.resources.ResourceLocation SLOT =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "glaidens_typography", "textures/gui/slot.png");

    /** An 18x18 item slot. Slots flagged as needed get an accent outline. */
    public static void slot(GuiGraphics g, int x, int y, boolean need) {
        // Drawn one pixel up and left so the 16x16 item area at x, y sits inside the 18x18 frame.
        g.blit(SLOT, x - 1, y - 1, 0f, 0f, 18, 18, 18, 18);
        if (!need) return;
        // This is the same value as ACCENT. The outline overwrites the frame's outer pixel ring.
        int red = ACCENT; // hollow box in the accent colour
        g.fill(x - 1, y - 1, x + 17, y, red);
        g.fill(x - 1, y + 16, x + 17, y + 17, red);
        g.fill(x - 1, y, x, y + 16, red);
        g.fill(x + 16, y, x + 17, y + 16, red);
    }
}
