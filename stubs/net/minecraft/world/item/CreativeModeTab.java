// Stand-in for Minecraft 1.21.1's CreativeModeTab (host stub, not the game's code).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: icon and the items its generator lists, in order. */
public class CreativeModeTab {
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems;
    private ItemStack icon;

    private CreativeModeTab(Builder b) {
        this.iconGenerator = b.iconGenerator;
        this.displayItemsGenerator = b.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ItemStack getIconItem() {
        if (icon == null) icon = iconGenerator.get();
        return icon;
    }

    /** Runs the generator, collecting what it accepts in order. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Every stack is kept and the visibility is ignored; Minecraft's tab rejects a stack added
        // twice or with a count other than 1.
        displayItemsGenerator.accept(parameters, (stack, visibility) -> items.add(stack));
        displayItems = items;
    }

    /** The tab's items, built on first use. */
    public Collection<ItemStack> getDisplayItems() {
        if (displayItems == null) buildContents(new ItemDisplayParameters());
        return java.util.Collections.unmodifiableList(displayItems);
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS }

    public record ItemDisplayParameters() {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    public static class Builder {
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> {};

        /**
         * The title is dropped here, unlike Minecraft, which keeps it as the tab's display name.
         */
        public Builder title(Component title) { return this; }
        public Builder icon(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
