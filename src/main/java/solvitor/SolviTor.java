/*
 * Mod entry point that wires everything up once, when the loader constructs this class. It
 * registers the server config, every deferred registry and the network payload listener on the mod
 * bus. It then attaches gameplay listeners to NeoForge.EVENT_BUS for commands, paper placement,
 * cape sync on login, image bookkeeping on logout and server stop, graffiti and shears.
 * Client-only hooks are added last, and only when running on the physical client.
 */
package solvitor;

import solvitor.client.ClientImages;
import solvitor.client.CutSheets;
import solvitor.client.GraffitiClient;
import solvitor.client.StickerAim;
import solvitor.graffiti.GraffitiEvents;
import solvitor.image.ImageStore;
import solvitor.init.ModBlockEntities;
import solvitor.init.ModBlocks;
import solvitor.init.ModCreativeTabs;
import solvitor.init.ModDataComponents;
import solvitor.init.ModEntities;
import solvitor.init.ModItems;
import solvitor.init.ModMenus;
import solvitor.init.ModSounds;
import solvitor.network.CapeNetwork;
import solvitor.network.ImageNetwork;
import solvitor.network.TypographyNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SolviTor.MOD_ID)
public class SolviTor {
    /**
     * Also the namespace that the translation keys in the command and message code spell out
     * literally, so the two must stay in step.
     */
    public static final String MOD_ID = "glaidens_typography";
    public static final Logger LOG = LogManager.getLogger("SolviTor");

    public SolviTor(IEventBus modBus, ModContainer container) {
        // Registered as a SERVER config, so TypographyConfig's values belong to the running server
        // and not to each client.
        container.registerConfig(ModConfig.Type.SERVER, TypographyConfig.SPEC);
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModDataComponents.COMPONENTS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        // Payload registration is a mod-bus event, unlike the gameplay listeners below, which go
        // on the global NeoForge.EVENT_BUS.
        modBus.addListener(TypographyNetwork::register);
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> TypographyCommands.register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(PaperPlacing::onRightClickBlock);
        // Send the cape state to each player right after they log in.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) CapeNetwork.sendTo(sp);
        });
        // The departing player's UUID goes to ImageNetwork, and ImageStore is told when the server
        // stops, so both hear of these lifecycle points.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> ImageNetwork.loggedOut(e.getEntity().getUUID()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> ImageStore.serverStopped());
        GraffitiEvents.init();
        ShearsCutting.init();
        // FMLEnvironment.dist is the physical side, so on a dedicated server this block is skipped
        // and none of these client classes are called.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientImages.init();
            ShearsCutting.initClient();
            CutSheets.init();
            StickerAim.init();
            GraffitiClient.init();
        }
    }
}
