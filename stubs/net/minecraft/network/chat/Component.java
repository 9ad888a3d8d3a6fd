// Stand-in for Minecraft 1.21.1's Component (host stub, not the game's code).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text, without its siblings (translations resolved). */
    String getOwnText();

    /** The whole text: own text then each sibling's. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getOwnText());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    /** A mutable copy with the same style and siblings. */
    MutableComponent copy();

    /** A mutable copy of the contents only. */
    MutableComponent plainCopy();

    /** The styled characters, siblings inheriting this component's style. */
    default FormattedCharSequence getVisualOrderText() {
        // Characters come out in logical order with no Language pass; the game's method goes
        // through Language.getInstance().getVisualOrder, which can reorder right-to-left text.
        return visualOrder(Style.EMPTY);
    }

    default FormattedCharSequence visualOrder(Style parent) {
        Style s = getStyle().applyTo(parent);
        java.util.List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        parts.add(FormattedCharSequence.forward(getOwnText(), s));
        for (Component c : getSiblings()) parts.add(c.visualOrder(s));
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
