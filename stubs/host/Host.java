// Stand-in host (not the game's code): boots the mod the way NeoForge's loader would, with an
// integrated server and a client in one process, and runs typed lines as the player's commands.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The start. The mods (found by their @Mod class) are loaded once per process, with the client
 * (Minecraft); each boot then starts an integrated server on a world folder and logs one player
 * in. close() stops that server and leaves the world, so a later boot on the same folder is a
 * restart.
 */
public final class Host {
    private static List<ModContainer> mods;
    private static Minecraft client;

    public final MinecraftServer server;
    public final Minecraft mc;
    public final ServerPlayer player;

    private Host(MinecraftServer server, Minecraft mc, ServerPlayer player) {
        this.server = server;
        this.mc = mc;
        this.player = player;
    }

    /** Loads the mods (first call only), starts a server on the world folder and logs a player in. */
    public static synchronized Host boot(Path worldDir, String name, int permission) {
        if (mods == null) loadMods();
        MinecraftServer server = new MinecraftServer(worldDir);
        client.setSingleplayerServer(server);
        // Only SERVER configs are read from files, from the world's serverconfig folder; COMMON
        // and CLIENT configs are never loaded here and keep their defaults, unlike NeoForge, which
        // reads them from the config folder at startup.
        for (ModContainer c : mods)
            for (ModConfig cfg : c.getConfigs())
                if (cfg.getType() == ModConfig.Type.SERVER) {
                    try {
                        cfg.getSpec().load(worldDir.resolve("serverconfig").resolve(cfg.getFileName()));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerPlayer player = server.login(name, permission);
        Host host = new Host(server, client, player);
        host.tick();
        return host;
    }

    /** The loader: build each @Mod with its bus and container, subscribers, registries, setup. */
    private static void loadMods() {
        FMLEnvironment.dist = Dist.CLIENT;
        List<ModContainer> loaded = new ArrayList<>();
        Set<String> seen = new java.util.HashSet<>();
        for (Path root : modRoots()) {
            for (String cls : classesWith(root, "", "Lnet/neoforged/fml/common/Mod;")) {
                if (!seen.add(cls)) continue;
                Class<?> modClass = load(cls, false);
                Mod mod = modClass.getAnnotation(Mod.class);
                if (mod == null) continue;
                ModContainer container = new ModContainer(mod.value(), BusBuilder.builder().build());
                construct(modClass, container);
                String pkg = modClass.getPackageName().replace('.', '/');
                // Subscribers are looked for only under the @Mod class's package in the same root;
                // NeoForge's loader finds @EventBusSubscriber classes anywhere in the mod's files.
                for (String sub : classesWith(root, pkg, "Lnet/neoforged/fml/common/EventBusSubscriber;"))
                    subscribe(load(sub, false), container);
                loaded.add(container);
            }
        }
        if (loaded.isEmpty()) throw new IllegalStateException("No @Mod class found on the classpath");
        mods = loaded;

        // Vanilla entries register themselves when their classes initialise.
        for (Class<?> c : new Class<?>[]{Blocks.class, Items.class, SoundEvents.class}) load(c.getName(), true);
        for (Registry<?> r : BuiltInRegistries.ALL) postAll(new RegisterEvent(r.key(), r));
        postAll(new RegisterPayloadHandlersEvent());

        client = new Minecraft();
        for (ModContainer c : mods) c.getEventBus().post(new FMLClientSetupEvent()).runEnqueuedWork();
        postAll(new RegisterMenuScreensEvent());
        postAll(new EntityRenderersEvent.RegisterRenderers());
        postAll(new EntityRenderersEvent.AddLayers());
        postAll(new RegisterClientTooltipComponentFactoriesEvent());
        postAll(new RegisterColorHandlersEvent.Block());
        postAll(new RegisterColorHandlersEvent.Item());
        postAll(new ModelEvent.RegisterAdditional());
    }

    private static void postAll(Event event) {
        for (ModContainer c : mods) c.getEventBus().post(event);
    }

    /** Constructs the @Mod class with (IEventBus modBus, ModContainer). */
    private static void construct(Class<?> modClass, ModContainer container) {
        try {
            // Only a constructor taking exactly (IEventBus, ModContainer) works here; NeoForge
            // also accepts a no-argument constructor and these parameters in other orders or
            // combinations, including Dist.
            modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class).newInstance(container.getEventBus(), container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Registers an @EventBusSubscriber class on its bus when it is for this mod and Dist. */
    private static void subscribe(Class<?> cls, ModContainer container) {
        EventBusSubscriber s = cls.getAnnotation(EventBusSubscriber.class);
        if (s == null || !(s.modid().isEmpty() || s.modid().equals(container.getModId()))) return;
        if (!Arrays.asList(s.value()).contains(FMLEnvironment.dist)) return;
        (s.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(cls);
    }

    /** Class-path folders holding a mod: those with META-INF/neoforge.mods.toml. */
    private static Set<Path> modRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = Host.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) roots.add(Path.of(tomls.nextElement().toURI()).getParent().getParent());
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** Names of the classes under root/pkg whose class file mentions the descriptor. */
    private static List<String> classesWith(Path root, String pkg, String descriptor) {
        Path dir = pkg.isEmpty() ? root : root.resolve(pkg);
        if (!Files.isDirectory(dir)) return List.of();
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (!new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1).contains(descriptor)) continue;
                String rel = root.relativize(p).toString().replace('\\', '/');
                found.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        found.sort(null);
        return found;
    }

    private static Class<?> load(String name, boolean init) {
        try {
            return Class.forName(name, init, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One tick of both sides: the server, then the client. */
    public void tick() {
        server.tickServer();
        mc.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /**
     * Runs a line as the player's command (sent to the server, which runs it on its next tick),
     * ticks, and returns the lines the player was shown meanwhile.
     */
    public List<String> command(String line) {
        int seen = mc.player.messages.size();
        ServerPlayer p = player;
        server.execute(() -> server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), line));
        tick();
        List<String> shown = new ArrayList<>();
        for (Component c : mc.player.messages.subList(seen, mc.player.messages.size())) shown.add(c.getString());
        return shown;
    }

    /** Saves and stops the server and leaves the world; SERVER configs go back to their defaults. */
    public void close() {
        server.stop();
        mc.disconnect();
        mc.setSingleplayerServer(null);
        for (ModContainer c : mods)
            for (ModConfig cfg : c.getConfigs())
                if (cfg.getType() == ModConfig.Type.SERVER) cfg.getSpec().reset();
    }

    /** Arguments: [player name] [permission level]; defaults "Player" 4. World: ./run/world. */
    public static void main(String[] args) throws IOException {
        String name = args.length > 0 ? args[0] : "Player";
        int permission = args.length > 1 ? Integer.parseInt(args[1]) : 4;
        Host host = boot(Path.of("run", "world"), name, permission);
        for (Component c : host.mc.player.messages) System.out.println(c.getString());
        System.out.println("Logged in as " + name + " (permission " + permission + "). Type commands; end input to save and stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            for (String reply : host.command(line.strip())) System.out.println(reply);
        }
        host.close();
        System.out.println("Saved and stopped.");
        System.exit(0);
    }
}
