// Stand-in for Minecraft 1.21.1's Style (host stub, not the game's code).
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/** Text style; unset (null) parts are taken from the parent when styles are combined. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    @Nullable private final TextColor color;
    @Nullable private final Boolean bold, italic, underlined;
    @Nullable private final ResourceLocation font;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
                  @Nullable ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.font = font;
    }

    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(@Nullable TextColor c) { return new Style(c, bold, italic, underlined, font); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style withColor(@Nullable ChatFormatting f) { return withColor(f == null || f.getColor() == null ? null : TextColor.fromRgb(f.getColor())); }
    public Style withBold(@Nullable Boolean b) { return new Style(color, b, italic, underlined, font); }
    public Style withItalic(@Nullable Boolean b) { return new Style(color, bold, b, underlined, font); }
    public Style withUnderlined(@Nullable Boolean b) { return new Style(color, bold, italic, b, font); }
    public Style withFont(@Nullable ResourceLocation f) { return new Style(color, bold, italic, underlined, f); }

    /** This style with a format or colour applied. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            default -> withColor(f);
        };
    }

    /** This style with its unset parts taken from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                font != null ? font : parent.font);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(bold, s.bold)
                && java.util.Objects.equals(italic, s.italic) && java.util.Objects.equals(underlined, s.underlined)
                && java.util.Objects.equals(font, s.font);
    }
    @Override public int hashCode() { return java.util.Objects.hash(color, bold, italic, underlined, font); }
    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", font=" + font + "}";
    }
}
