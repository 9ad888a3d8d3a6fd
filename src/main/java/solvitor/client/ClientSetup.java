/*
 * Registers the mod's client-side hooks on the mod event bus, and only on the client. It adds
 * player render layers, entity and block entity renderers, menu screens, the typed sheet's model
 * property, standalone press models, tooltip renderers, and block and item colour handlers. Each
 * method runs once, when the game fires its event during startup.
 */
package solvitor.client;

import solvitor.init.ModBlockEntities;
import solvitor.init.ModBlocks;
import solvitor.init.ModEntities;
import solvitor.init.ModItems;
import solvitor.init.ModMenus;
import solvitor.item.InkTools;
import solvitor.item.SheetItem;
import solvitor.item.SheetTooltip;
import solvitor.item.StampTooltip;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

@EventBusSubscriber(modid = "glaidens_typography", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {
    }

    /** Adds the cape and elytra layers to every player renderer. */
    @SubscribeEvent
    public static void addLayers(final EntityRenderersEvent.AddLayers event) {
        // Each player skin model has its own renderer, so both layers are installed on each of
        // them; renderers that are not player renderers are skipped.
        for (net.minecraft.client.resources.PlayerSkin.Model skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer pr) {
                solvitor.client.cape.GlaidenCapeLayer.install(pr);
                solvitor.client.cape.GlaidenElytraLayer
                        .install(pr, event.getEntityModels());
            }
        }
    }

    @SubscribeEvent
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.POSTER.get(), PosterRenderer::new);
        event.registerEntityRenderer(ModEntities.STICKER.get(), StickerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SHEET_PILE.get(), SheetPileRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PRINTING_PRESS.get(), PressRenderer::new);
    }

    @SubscribeEvent
    public static void registerScreens(final net.neoforged.neoforge.client.event.RegisterMenuScreensEvent event) {
        // Only these two screens are tied to menu types; the typewriter, case, etching and tool
        // screens are opened directly through ClientProxy instead.
        event.register(ModMenus.PRESS.get(), PrintingPressScreen::new);
        event.register(ModMenus.DIE_CUTTER.get(), DieCutterScreen::new);
    }

    @SubscribeEvent
    public static void clientSetup(final FMLClientSetupEvent event) {
        // The typed sheet's item model picks its look from this property.
        event.enqueueWork(() -> net.minecraft.client.renderer.item.ItemProperties.register(
                ModItems.TYPED_SHEET.get(),
                ResourceLocation.fromNamespaceAndPath("glaidens_typography", "look"),
                (stack, level, entity, seed) -> SheetItem.look(stack)));
    }

    /** The press screw and handle models, loaded standalone for the press renderer. */
    @SubscribeEvent
    public static void models(final ModelEvent.RegisterAdditional event) {
        // RegisterAdditional makes the game bake these models even though no block or item refers
        // to them, so the press renderer can draw the screw and handle on their own.
        event.register(ModelResourceLocation.standalone(PressRenderer.SCREW));
        event.register(ModelResourceLocation.standalone(PressRenderer.HANDLE));
    }

    @SubscribeEvent
    public static void tooltips(final RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(SheetTooltip.class, SheetTooltipRenderer::new);
        event.register(StampTooltip.class, StampTooltipRenderer::new);
    }

    /** The stamp pad's stain reads from the block entity, not the state. */
    @SubscribeEvent
    public static void blockColors(final RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tint) -> {
            // Only tint index 0 is stained. Any other index, or a missing level or position,
            // returns opaque white, which leaves the texture unchanged.
            if (tint != 0 || level == null || pos == null) {
                return 0xFFFFFFFF;
            }
            BlockEntity be = level.getBlockEntity(pos);
            // The pad's colour gets a full alpha byte ORed in. Once uses reach zero or below, a
            // fixed grey is shown instead, and blocks without a stamp pad entity stay white.
            return be instanceof solvitor.block.StampPadBlockEntity pad
                    ? (pad.uses() > 0
                            ? 0xFF000000 | pad.color()
                            // Grey once the pad has no uses left.
                            : 0xFF8A8580)
                    : 0xFFFFFFFF;
        }, ModBlocks.STAMP_PAD.get());
    }

    /** Ink tools tint layer 1 by their ink, typed sheets by the page's average colour. */
    @SubscribeEvent
    public static void itemColors(final RegisterColorHandlersEvent.Item event) {
        // Layer 1 of each ink tool takes its ink colour with alpha forced to opaque; every other
        // layer returns white and so stays untinted.
        event.register((stack, layer) -> layer == 1
                ? 0xFF000000 | InkTools.inkColor(stack) : 0xFFFFFFFF,
                ModItems.PEN.get(), ModItems.STAMP_PAD.get(),
                ModItems.SPRAY_CAN.get(), ModItems.RIBBON.get());
        // A typed sheet's layer 1 shows the average colour of the page read from the stack, so
        // sheets differ in the inventory by what is printed on them.
        event.register((stack, layer) -> layer == 1
                ? 0xFF000000 | solvitor.client.CutSheets.averageColour(
                        solvitor.network.SheetTarget.pageOf(stack)) : 0xFFFFFFFF,
                ModItems.TYPED_SHEET.get());
    }
}
