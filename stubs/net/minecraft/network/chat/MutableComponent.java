// Stand-in for Minecraft 1.21.1's MutableComponent (host stub, not the game's code).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** The one component class: a literal text or a translation key with arguments. */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    @Nullable private final String literal;
    @Nullable private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    /**
     * A literal's text, or the translation from the language file with %s / %N$s filled in from
     * the arguments (a missing key shows the key itself).
     */
    @Override
    public String getOwnText() {
        if (literal != null) return literal;
        String pattern = Language.getInstance().getOrDefault(key, key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else if (m.group(2).equals("s")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An out-of-range index or an unknown letter leaves only that placeholder as
                // written; the game's translation instead shows the whole unformatted pattern when
                // it meets either.
                rep = i >= 0 && i < args.length ? argText(args[i]) : m.group();
            } else rep = m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String argText(Object arg) {
        // Component arguments are flattened to plain text here and lose their style; the game
        // keeps them as styled parts of the translated text.
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    /** Sets the given parts of the style (unset parts of the argument leave this one's as they are). */
    public MutableComponent withStyle(Style s) {
        return setStyle(s.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(literal, key, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(literal, c.literal) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }
    @Override public int hashCode() { return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings); }
    @Override public String toString() {
        return (literal != null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
                + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]") + (style.isEmpty() ? "" : "[style=" + style + "]");
    }
}
