/*
 * Typed-sheet item whose behaviour comes from its PageData component. The page kind decides
 * whether it is a plain sheet, a sticker or a crumpled sticker, which sets its name, its look
 * index and what placing it does. Using it in the air opens a client-side viewer of the page.
 * Using it on a block either sticks a sticker at the exact click point or hangs the sheet as a
 * poster entity. The tooltip adds tile position, first line and a hint, and also carries the whole
 * page as a SheetTooltip for a drawn preview.
 */
package solvitor.item;

import solvitor.client.ClientProxy;
import solvitor.entity.PosterEntity;
import solvitor.entity.StickerEntity;
import solvitor.init.ModDataComponents;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A typed sheet — paper carrying text, words and drawings. All content is
 * defined by its {@link PageData} component.
 */
public class SheetItem extends Item {
    public SheetItem(Properties props) {
        super(props);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        PageData data = stack.get(ModDataComponents.PAGE.get());
        // A sheet without a PAGE component gets no text lines; getTooltipImage is separate and
        // still returns a component.
        if (data == null) {
            return;
        }
        // The total shown is cols times rows, so tile number 5 of a 3 by 2 poster passes 5, 6, 3,
        // 2 to the text.
        if (data.tile().present()) {
            tooltip.add(Component.translatable("tooltip.glaidens_typography.sheet.tile",
                    data.tile().number(), data.tile().cols() * data.tile().rows(),
                    data.tile().cols(), data.tile().rows()).withStyle(ChatFormatting.GRAY));
        }
        String first = data.firstLine();
        if (!first.isEmpty()) {
            tooltip.add(Component.literal("\u201c" + first + "\u201d").withStyle(ChatFormatting.GRAY));
        }
        // The hint key differs for stickers, matching their different placement in useOn.
        tooltip.add(Component.translatable(data.isSticker()
                        ? "tooltip.glaidens_typography.sticker.hint"
                        : "tooltip.glaidens_typography.sheet.hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the client opens the screen; the server returns CONSUME and the stack is left
        // unchanged.
        if (level.isClientSide) {
            // Open the sheet viewer with the stack's own page data.
            ClientProxy.openSheet(stack.getOrDefault(ModDataComponents.PAGE.get(), PageData.EMPTY));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // ctx.getPlayer() can be null for uses not made by a player; such uses, like sneaking
        // players, fall through to the poster branch.
        if (SheetTarget.pageOf(ctx.getItemInHand()).isSticker() && ctx.getPlayer() != null
                && !ctx.getPlayer().isShiftKeyDown()) {
            // Stickers stick to the clicked spot; sneaking places them as a poster instead.
            return StickerEntity.stick(ctx.getLevel(), ctx.getPlayer(),
                    ctx.getClickLocation(), ctx.getClickedFace(), ctx.getItemInHand());
        }
        // Non-sticker sheets, sneaking players and player-less uses hang a poster on the clicked
        // block face; the horizontal direction tells which way the user faces.
        return PosterEntity.place(ctx.getLevel(), ctx.getPlayer(), ctx.getClickedPos(),
                ctx.getClickedFace(), ctx.getHorizontalDirection(), ctx.getItemInHand());
    }

    // The tooltip carries the page so the client can draw a preview of it.
    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.of(new SheetTooltip(SheetTarget.pageOf(stack)));
    }

    /**
     * Overwrites any page already on the stack.
     */
    public static void setPage(ItemStack stack, PageData page) {
        stack.set(ModDataComponents.PAGE.get(), page);
    }

    @Override
    public Component getName(ItemStack stack) {
        PageData page = SheetTarget.pageOf(stack);
        // Crumpled is checked first, so it takes precedence over the sticker names.
        if (page.kind() == PageData.CRUMPLED) {
            return Component.translatable("item.glaidens_typography.sticker_crumpled");
        }
        if (page.isSticker()) {
            // Blankness is tested on a PLAIN-kind copy, which leaves the sticker kind out of the
            // test.
            return Component.translatable(page.withKind(PageData.PLAIN).isBlank()
                    ? "item.glaidens_typography.sticker_paper" : "item.glaidens_typography.sticker");
        }
        return super.getName(stack);
    }

    /** Look index: 0 sheet, 1 sticker, 2 cut sticker, 3 crumpled sticker. */
    public static float look(ItemStack stack) {
        // Crumpled is tested before sticker, as in getName; otherwise a cut sticker gives 2, an
        // uncut one 1, and anything else 0.
        PageData page = SheetTarget.pageOf(stack);
        if (page.kind() == PageData.CRUMPLED) return 3f;
        if (page.isSticker()) return page.isCut() ? 2f : 1f;
        return 0f;
    }
}
