// Stand-in for Minecraft 1.21.1's MinecraftServer (host stub, not the game's code).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The integrated server: one overworld kept in a world folder, its players, its task queue
 * (what the client sends), and the tick that runs the world and keeps the client in step.
 */
public class MinecraftServer {
    /** How many chunks around a player are sent when it joins (in each direction). */
    private static final int VIEW = 4;

    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** The chunks each player watches. */
    private final Map<UUID, Set<ChunkPos>> watched = new HashMap<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, worldDir);
        overworld.load();
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.setSingleplayerServer(this);
    }

    /**
     * The task is always queued for the next tickServer, while the game's server runs it at once
     * when called on its own thread.
     */
    public void execute(Runnable r) { tasks.add(r); }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public Path getWorldPath(LevelResource r) { return worldDir.resolve(r.getId()).normalize(); }

    /**
     * One server tick: the queued tasks, the level (tickers, entities, clock), then the client is
     * brought in step (blocks, entity data, each player's inventory and open menu), then
     * ServerTickEvent.Post.
     */
    public void tickServer() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
        overworld.tick();
        overworld.sendChanges();
        for (ServerPlayer sp : playerList.getPlayers()) watch(sp);
        for (ServerPlayer sp : playerList.getPlayers()) syncPlayer(sp);
        // Only ServerTickEvent.Post is posted, with hasTime always true, while NeoForge's server
        // also posts ServerTickEvent.Pre before the tick runs.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }

    /** Copies the player's inventory and open menu (slots, carried stack, data) to its client twin. */
    private void syncPlayer(ServerPlayer sp) {
        Inventory inv = sp.getInventory();
        int n = inv.getContainerSize();
        ItemStack[] items = new ItemStack[n];
        for (int i = 0; i < n; i++) items[i] = inv.getItem(i).copy();
        AbstractContainerMenu menu = sp.containerMenu;
        int menuId = menu.containerId;
        ItemStack[] slots = new ItemStack[menu.slots.size()];
        for (int i = 0; i < slots.length; i++) slots[i] = menu.slots.get(i).getItem().copy();
        ItemStack carried = menu.getCarried().copy();
        int[] data = menu.hostDataValues();
        UUID id = sp.getUUID();
        Minecraft.getInstance().execute(() -> {
            LocalPlayer lp = Minecraft.getInstance().player;
            if (lp == null || !lp.getUUID().equals(id)) return;
            for (int i = 0; i < n; i++) lp.getInventory().setItem(i, items[i]);
            AbstractContainerMenu cm = lp.containerMenu;
            if (cm.containerId != menuId) return;
            for (int i = 0; i < slots.length && i < cm.slots.size(); i++) cm.slots.get(i).set(slots[i]);
            cm.setCarried(carried);
            for (int i = 0; i < data.length; i++) cm.setData(i, data[i]);
        });
    }

    /**
     * A player joins: its ServerPlayer (with saved data if any), its LocalPlayer twin in the
     * client's level, everything in the level sent to the client, the chunks around it watched,
     * then PlayerLoggedInEvent.
     */
    public ServerPlayer login(String name, int permissionLevel) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer sp = new ServerPlayer(this, overworld, profile, permissionLevel);
        try {
            CompoundTag saved = NbtIo.read(playerFile(profile.getId()));
            if (saved != null) sp.load(saved);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        overworld.addPlayer(sp);
        playerList.add(sp);

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) mc.level = new ClientLevel();
        LocalPlayer lp = new LocalPlayer(mc, mc.level, profile);
        lp.setId(sp.getId());
        lp.setPos(sp.getX(), sp.getY(), sp.getZ());
        lp.setYRot(sp.getYRot());
        lp.setXRot(sp.getXRot());
        mc.level.addEntity(lp);
        mc.player = lp;
        overworld.sendAllTo(mc.level);

        watch(sp);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
        return sp;
    }

    /**
     * Keeps the chunks a player watches (those within VIEW of it) in step as it moves, as the game's
     * chunk map does: ChunkWatchEvent.Sent for each chunk it comes near; each it leaves
     * its client drops (ChunkEvent.Unload on the client level). isWatching tells whether
     * a player watches a chunk now.
     */
    public boolean isWatching(ServerPlayer sp, ChunkPos chunk) {
        Set<ChunkPos> s = watched.get(sp.getUUID());
        return s != null && s.contains(chunk);
    }

    private void watch(ServerPlayer sp) {
        ChunkPos c = new ChunkPos(sp.blockPosition());
        Set<ChunkPos> now = new HashSet<>();
        for (int x = -VIEW; x <= VIEW; x++)
            for (int z = -VIEW; z <= VIEW; z++) now.add(new ChunkPos(c.x + x, c.z + z));
        Set<ChunkPos> old = watched.put(sp.getUUID(), now);
        if (old == null) old = Set.of();
        UUID id = sp.getUUID();
        // Leaving a chunk posts no ChunkWatchEvent.UnWatch and coming near one posts no
        // ChunkWatchEvent.Watch here, as NeoForge's chunk map would; only Sent and the client's
        // ChunkEvent.Unload are posted.
        for (ChunkPos p : old) {
            if (now.contains(p)) continue;
            Minecraft.getInstance().execute(() -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null && mc.player != null && mc.player.getUUID().equals(id))
                    NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(mc.level, p));
            });
        }
        for (ChunkPos p : now) if (!old.contains(p)) NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(sp, p, overworld));
    }

    private Path playerFile(UUID id) { return worldDir.resolve("playerdata").resolve(id + ".dat"); }

    /** Writes the level, its SavedData and every player to the world folder. */
    public void saveAll() {
        overworld.save();
        try {
            Files.createDirectories(worldDir.resolve("playerdata"));
            for (ServerPlayer sp : playerList.getPlayers()) NbtIo.write(sp.saveWithoutId(new CompoundTag()), playerFile(sp.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Saves, logs every player out (PlayerLoggedOutEvent), then stops (ServerStoppedEvent). */
    public void stop() {
        saveAll();
        for (ServerPlayer sp : playerList.getPlayers()) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(sp));
        // No ServerStoppingEvent is posted first, as NeoForge's server does, and the players stay
        // in the player list after their logout events.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
