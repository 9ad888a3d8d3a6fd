/*
 * Checks the mod's start-up and its owner-only commands on a running client and server.
 * theModLoads checks the server config file, every deferred register against the built-in
 * registries, every network payload found by reflection, the two command roots, and what client
 * setup installs: renderers, screens, tooltip renderers, colours, the look property, extra models
 * and player layers. The other tests read the creative tab, delete a picture from both the server
 * store and the client texture, switch the cape and check its draws by rendering the player, and
 * log in a second player whose commands are refused. Cape state is read through GlaidenCape's
 * static calls, so it outlasts a test, and othersAreRefused restarts in its finally block.
 */
package solvitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import solvitor.cape.GlaidenCape;
import solvitor.client.ClientImages;
import solvitor.client.PressRenderer;
import solvitor.client.SheetTooltipRenderer;
import solvitor.client.StampTooltipRenderer;
import solvitor.client.cape.GlaidenCapeLayer;
import solvitor.client.cape.GlaidenElytraLayer;
import solvitor.image.ImageStore;
import solvitor.image.StoredImage;
import solvitor.init.ModBlockEntities;
import solvitor.init.ModBlocks;
import solvitor.init.ModCreativeTabs;
import solvitor.init.ModDataComponents;
import solvitor.init.ModEntities;
import solvitor.init.ModItems;
import solvitor.init.ModMenus;
import solvitor.init.ModSounds;
import solvitor.item.InkTools;
import solvitor.item.SheetTooltip;
import solvitor.item.StampTooltip;
import solvitor.network.SheetTarget;
import solvitor.page.PageData;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.Test;

/** J0 load, J1 creative tab, J2 /typography image delete, J3 /GTcape. */
class StartTest extends Play {
    /**
     * The cape texture, matched in draws by its full id.
     */
    private static final String CAPE = "glaidens_typography:textures/entity/glaiden_cape.png";

    @Test
    void theModLoads() throws Exception {
        assertTrue(Files.exists(worldDir.resolve("serverconfig/glaidens_typography-server.toml")));
        for (DeferredRegister<?> reg : List.of(ModBlocks.BLOCKS, ModItems.ITEMS, ModBlockEntities.BLOCK_ENTITIES,
                ModEntities.ENTITIES, ModDataComponents.COMPONENTS, ModSounds.SOUNDS, ModMenus.MENUS, ModCreativeTabs.TABS)) {
            // An empty register would let the loop below pass without checking anything.
            assertFalse(reg.getEntries().isEmpty());
            for (var h : reg.getEntries())
                assertTrue(BuiltInRegistries.get(reg.getRegistryKey()).containsKey(h.getId()), h.getId().toString());
        }
        // Every payload of the mod, registered for its direction under version "8".
        int payloads = 0;
        for (String net : List.of("Typography", "Image", "Ink", "Graffiti", "Cape"))
            for (Class<?> c : Class.forName("solvitor.network." + net + "Network").getDeclaredClasses()) {
                if (!CustomPacketPayload.class.isAssignableFrom(c)) continue;
                var type = (CustomPacketPayload.Type<?>) c.getField("TYPE").get(null);
                // The direction comes from the class name alone: a C2S prefix means server-bound,
                // and anything else means client-bound.
                PacketFlow flow = c.getSimpleName().startsWith("C2S") ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND;
                assertEquals("8", NetworkRegistry.version(flow, type.id()), c.getSimpleName());
                payloads++;
            }
        // The count fails if a payload class is added or removed without this check being updated.
        assertEquals(14, payloads);
        var root = host.server.getCommands().getDispatcher().getRoot();
        assertNotNull(root.getChild("typography"));
        assertNotNull(root.getChild("GTcape"));

        // ClientSetup: renderers, screens, tooltips, colours, the look property, models, layers.
        assertTrue(EntityRenderers.providers().keySet().containsAll(List.of(ModEntities.POSTER.get(), ModEntities.STICKER.get())));
        assertTrue(BlockEntityRenderers.providers().keySet().containsAll(
                List.of(ModBlockEntities.SHEET_PILE.get(), ModBlockEntities.PRINTING_PRESS.get())));
        assertTrue(MenuScreens.has(ModMenus.PRESS.get()) && MenuScreens.has(ModMenus.DIE_CUTTER.get()));
        assertInstanceOf(SheetTooltipRenderer.class, ClientTooltipComponent.create(new SheetTooltip(PageData.EMPTY)));
        assertInstanceOf(StampTooltipRenderer.class, ClientTooltipComponent.create(new StampTooltip(1, 0x102030, true)));
        ItemStack pen = new ItemStack(ModItems.PEN.get());
        InkTools.setInkColor(pen, 0x123456);
        // The pen's tint is its ink colour with full alpha added, so 0x123456 becomes 0xFF123456.
        assertEquals(0xFF123456, host.mc.getItemColors().getColor(pen, 1));
        // With no level or position, the pad's default state tints white.
        assertEquals(0xFFFFFFFF, host.mc.getBlockColors().getColor(ModBlocks.STAMP_PAD.get().defaultBlockState(), null, null, 0));
        assertNotNull(ItemProperties.getProperty(new ItemStack(ModItems.TYPED_SHEET.get()),
                ResourceLocation.fromNamespaceAndPath("glaidens_typography", "look")));
        var models = host.mc.getModelManager();
        for (ResourceLocation m : List.of(PressRenderer.SCREW, PressRenderer.HANDLE))
            assertNotEquals(models.getMissingModel(), models.getModel(ModelResourceLocation.standalone(m)));
        // Every player skin's renderer must hold exactly one cape layer, and its only elytra layer
        // must be GlaidenElytraLayer.
        for (var pr : EntityRenderers.players().values()) {
            var layers = GlaidenCapeLayer.layersOf(pr);
            assertEquals(1, layers.stream().filter(l -> l instanceof GlaidenCapeLayer).count());
            assertEquals(List.of(GlaidenElytraLayer.class),
                    layers.stream().filter(l -> l instanceof ElytraLayer).map(Object::getClass).toList());
        }
    }

    @Test
    void creativeTabListsTheItems() {
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("glaidens_typography", "typography_tab"));
        assertEquals(ModItems.TYPEWRITER.get(), tab.getIconItem().getItem());
        List<ItemStack> shown = new ArrayList<>(tab.getDisplayItems());
        List<Item> want = new ArrayList<>(List.of(ModItems.TYPEWRITER.get(), ModItems.RIBBON.get(), ModItems.COMPOSING_CASE.get(),
                ModItems.TYPE_FOUNT.get(), ModItems.FORME.get(), ModItems.PRINTING_PRESS.get(), ModItems.DIE_CUTTER.get(),
                ModItems.PROCESS_INKS.get(), ModItems.ETCHING_TABLE.get(), ModItems.METAL_PLATE.get(), ModItems.PEN.get(),
                ModItems.TYPED_SHEET.get(), ModItems.EMPTY_SPRAY_CAN.get()));
        for (int i = 0; i < 16; i++) want.add(ModItems.SPRAY_CAN.get());
        want.addAll(List.of(ModItems.STAMP.get(), ModItems.STAMP_PAD.get()));
        // The exact order of the tab, with sixteen spray cans between the empty can and the stamp.
        assertEquals(want, shown.stream().map(ItemStack::getItem).toList());
        // Entry 11 is the typed sheet, which is shown as a sticker.
        assertEquals(PageData.STICKER, SheetTarget.pageOf(shown.get(11)).kind());
        Set<Integer> inks = new HashSet<>();
        // Entries 13 to 28 are the sixteen filled cans.
        for (ItemStack can : shown.subList(13, 29)) inks.add(can.get(ModDataComponents.INK_COLOR.get()));
        // Sixteen different colours, none of them missing.
        assertEquals(16, inks.size());
        assertFalse(inks.contains(null));
        // Two particular colours must be among them.
        assertTrue(inks.contains(16053488) && inks.contains(1579036));
    }

    @Test
    void deletingAPictureForgetsItEverywhere() {
        int id = ImageStore.add(host.server, new StoredImage(16, 8, StoredImage.FORMAT_BITMAP, new byte[16]));
        // The first get only starts the request; two ticks let the picture arrive and its texture
        // register.
        ClientImages.get(id);
        tick(2);
        ResourceLocation tex = ClientImages.get(id).texture();
        assertNotNull(host.mc.getTextureManager().textures().get(tex));

        // Deleting reaches the server store, the client cache and the texture manager together.
        assertEquals(List.of("Picture " + id + " deleted."), host.command("/typography image delete " + id));
        assertNull(ImageStore.get(host.server, id));
        assertEquals(ClientImages.State.MISSING, ClientImages.get(id).state());
        assertNull(host.mc.getTextureManager().textures().get(tex));
        // A second delete of the same id reports that it is missing.
        assertEquals(List.of("There is no picture " + id + "."), host.command("/typography image delete " + id));
    }

    @Test
    void ownerTurnsTheCapeOnAndOff() {
        assertEquals(List.of("Cape on."), host.command("/GTcape on"));
        // With the cape on and no elytra, the player draws the cape texture solid.
        assertEquals(Set.of("entity_solid[" + CAPE + "]"), draws(me()));
        // Both sides share GlaidenCape in this one process: the client's copy is put back to see S2CCape set it.
        host.server.execute(() -> host.server.getCommands().performPrefixedCommand(sp().createCommandSourceStack(), "/GTcape"));
        host.server.tickServer();
        assertFalse(GlaidenCape.isEnabled());
        GlaidenCape.set(true);
        // One client tick handles the S2CCape sent by the toggle, which turns the client's copy
        // back off.
        host.mc.tick();
        assertFalse(GlaidenCape.isEnabled());
        assertEquals("Cape off.", lastMessage());
        assertEquals(Set.of(), draws(me()));

        sp().setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        tick(1);
        // With the cape off, the elytra draws its own texture.
        assertEquals(Set.of("armor_cutout_no_cull[minecraft:textures/entity/elytra.png]"), draws(me()));
        assertEquals(List.of("Cape on."), host.command("/GTcape"));
        // With the cape on, the elytra draws with the cape texture instead.
        assertEquals(Set.of("armor_cutout_no_cull[" + CAPE + "]"), draws(me()));
        assertEquals(List.of("Cape off."), host.command("/GTcape off"));
        assertFalse(GlaidenCape.isEnabled());
        // Leaves the cape on for whatever runs next.
        host.command("/GTcape on");
    }

    @Test
    void othersAreRefused() {
        int id = ImageStore.add(host.server, new StoredImage(8, 8, StoredImage.FORMAT_BITMAP, new byte[8]));
        // The id 0 fails the argument's lower bound before the command runs.
        assertTrue(host.command("/typography image delete 0").get(0).startsWith("Integer must not be less than 1"));
        host.command("/GTcape on");
        // A second player joins (their client is now the one the host shows) and gets the cape state.
        ServerPlayer other = host.server.login("Someone", 0);
        try {
            // Cleared on the client; one client tick shows that the join sent the current on state
            // back.
            GlaidenCape.set(false);
            host.mc.tick();
            assertTrue(GlaidenCape.isEnabled());
            for (String line : List.of("/typography image delete " + id, "/GTcape off")) {
                // Each command runs from the other player's source on the server thread, and its
                // reply arrives as a chat message.
                host.server.execute(() -> host.server.getCommands().performPrefixedCommand(other.createCommandSourceStack(), line));
                tick(1);
                // Owner-only commands are hidden from others, so the parser does not know them.
                assertTrue(lastMessage().startsWith("Unknown command"), lastMessage());
            }
            assertNotNull(ImageStore.get(host.server, id));
            assertTrue(GlaidenCape.isEnabled());
            // Neither the cape nor the cape-textured elytra show on anyone but the owner.
            assertEquals(Set.of(), draws(me()));
            // A non-owner's elytra keeps its own texture even with the cape on.
            other.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
            tick(1);
            assertEquals(Set.of("armor_cutout_no_cull[minecraft:textures/entity/elytra.png]"), draws(me()));
        } finally {
            // Restarts so the second player's login does not carry into later tests.
            restart();
        }
    }

    /** The cape and elytra draws of one player's renderer (the one the frame uses for that player). */
    private static Set<String> draws(AbstractClientPlayer p) {
        // A fresh immediate buffer, so only the draws from this call are listed.
        MultiBufferSource.BufferSource buf = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        // Renders the player at the origin with full-bright packed light and partial tick 1,
        // through the renderer the dispatcher picks for that player.
        host.mc.getEntityRenderDispatcher().getRenderer(p).render(p, 0, 1, new PoseStack(), buf, 0xF000F0);
        // Ends the batch so everything queued is drawn and recorded.
        buf.endBatch();
        Set<String> out = new HashSet<>();
        for (RenderType t : buf.drawn)
            if (t.texture() != null && (t.texture().toString().equals(CAPE) || t.texture().getPath().contains("elytra")))
                out.add(t.toString());
        return out;
    }
}
