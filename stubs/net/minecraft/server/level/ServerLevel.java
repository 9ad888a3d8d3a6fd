// Stand-in for Minecraft 1.21.1's ServerLevel (host stub, not the game's code).
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * The server's world. Changes reach the client as the game's packets would: changed blocks
 * (with their block entity's update packet) at the end of each tick, block events, entities
 * added and removed, and dirty synced entity data.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, Path folder) {
        super(false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public List<ServerPlayer> players() {
        // A new list is built on each call, so changing it leaves the level untouched, while the
        // game's ServerLevel returns its own live player list.
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    /** The client's world, if a client is connected. */
    static ClientLevel client() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.level;
    }

    private static void toClient(Runnable r) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) mc.execute(r);
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changed.add(pos.immutable());
    }

    @Override
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState s = getBlockState(pos);
        // The event runs and reaches the client at once, while the game's ServerLevel queues block
        // events and runs them later in its tick before sending them to nearby players.
        if (s.is(block) && s.triggerEvent(this, pos, id, param)) {
            toClient(() -> { ClientLevel c = client(); if (c != null) c.blockEvent(pos, block, id, param); });
        }
    }

    @Override
    public boolean addFreshEntity(Entity e) {
        super.addFreshEntity(e);
        if (!(e instanceof Player)) sendEntity(e);
        // True is returned whatever super.addFreshEntity gave, while the game returns false when
        // the entity is not added, as for one already removed or one with a duplicate UUID.
        return true;
    }

    /** Sends an entity to the client: made there from its type, add packet and synced data. */
    void sendEntity(Entity e) {
        Packet<?> p = e.getAddEntityPacket(new ServerEntity(this, e, 1, false, x -> {}));
        List<SynchedEntityData.DataValue<?>> values = e.getEntityData().getNonDefaultValues();
        EntityType<?> type = e.getType();
        int id = e.getId();
        toClient(() -> {
            ClientLevel c = client();
            if (c == null) return;
            Entity copy = type.create(c);
            if (copy == null) return;
            copy.setId(id);
            if (p instanceof ClientboundAddEntityPacket add) copy.recreateFromPacket(add);
            if (values != null) copy.getEntityData().assignValues(values);
            c.addEntity(copy);
        });
    }

    @Override
    public void onEntityRemoved(Entity e) {
        super.onEntityRemoved(e);
        int id = e.getId();
        Entity.RemovalReason reason = e.getRemovalReason();
        toClient(() -> { ClientLevel c = client(); if (c != null) c.removeEntity(id, reason); });
    }

    /** One level tick: block entity tickers, entities, then the clock. */
    public void tick() {
        // Block entities tick before entities and the clock advances last, while the game's
        // ServerLevel advances the clock first and ticks block entities after entities.
        tickBlockEntities();
        for (Entity e : entities()) if (!e.isRemoved()) e.tick();
        gameTime++;
    }

    /** Host-internal: sends this tick's changed blocks, block entity updates, entity data and the clock. */
    public void sendChanges() {
        for (BlockPos pos : changed) {
            BlockState state = getBlockState(pos);
            BlockEntity be = getBlockEntity(pos);
            Packet<?> p = be != null ? be.getUpdatePacket() : null;
            toClient(() -> {
                ClientLevel c = client();
                if (c == null) return;
                c.setBlock(pos, state, 3);
                BlockEntity cbe = c.getBlockEntity(pos);
                if (p instanceof ClientboundBlockEntityDataPacket d && cbe != null && cbe.getType() == d.getType())
                    cbe.onDataPacket(d, c.registryAccess());
            });
        }
        changed.clear();
        for (Entity e : entities()) {
            if (!e.getEntityData().isDirty()) continue;
            List<SynchedEntityData.DataValue<?>> values = e.getEntityData().packDirty();
            int id = e.getId();
            if (values != null) toClient(() -> {
                ClientLevel c = client();
                Entity ce = c == null ? null : c.getEntity(id);
                if (ce != null) ce.getEntityData().assignValues(values);
            });
        }
        long time = gameTime;
        toClient(() -> { ClientLevel c = client(); if (c != null) c.setGameTime(time); });
    }

    /** Host-internal: a player joins this level (not sent as a fresh entity; login makes its twin). */
    public void addPlayer(ServerPlayer p) { entities.put(p.getId(), p); }

    /** Host-internal: gives a newly joined client every block, block entity and entity of this level. */
    public void sendAllTo(ClientLevel c) {
        blocks.forEach((pos, state) -> c.setBlock(pos, state, 3));
        for (BlockEntity be : blockEntities()) {
            BlockEntity cbe = c.getBlockEntity(be.getBlockPos());
            if (cbe != null) cbe.handleUpdateTag(be.getUpdateTag(registryAccess()), c.registryAccess());
        }
        for (Entity e : entities()) if (!(e instanceof Player)) sendEntity(e);
        c.setGameTime(gameTime);
    }

    // ---- the world folder ------------------------------------------------------------------

    private Path file() { return folder.resolve("host_level.dat"); }

    /** Writes blocks, block entities, entities and the clock to host_level.dat, and the SavedData to data/. */
    public void save() {
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", gameTime);
        ListTag bl = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag t = new CompoundTag();
            t.putLong("pos", pos.asLong());
            t.putString("id", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), valueName(p, v)));
            t.put("props", props);
            bl.add(t);
        });
        root.put("Blocks", bl);
        ListTag bes = new ListTag();
        for (BlockEntity be : blockEntities()) bes.add(be.saveWithFullMetadata(registryAccess()));
        root.put("BlockEntities", bes);
        ListTag es = new ListTag();
        for (Entity e : entities()) {
            CompoundTag t = new CompoundTag();
            if (!(e instanceof Player) && !e.isRemoved() && e.save(t)) es.add(t);
        }
        root.put("Entities", es);
        try {
            java.nio.file.Files.createDirectories(folder);
            NbtIo.write(root, file());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        dataStorage.save();
    }

    /** Reads back what save wrote, if anything. */
    public void load() {
        CompoundTag root;
        try {
            root = NbtIo.read(file());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        if (root == null) return;
        gameTime = root.getLong("GameTime");
        ListTag bl = root.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < bl.size(); i++) {
            CompoundTag t = bl.getCompound(i);
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(t.getString("id")));
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            CompoundTag props = t.getCompound("props");
            for (String name : props.getAllKeys()) {
                Property<?> p = block.getStateDefinition().getProperty(name);
                if (p != null) state = withValue(state, p, props.getString(name));
            }
            blocks.put(BlockPos.of(t.getLong("pos")), state);
        }
        ListTag bes = root.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < bes.size(); i++) {
            CompoundTag t = bes.getCompound(i);
            BlockPos pos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, getBlockState(pos), t, registryAccess());
            if (be != null) setBlockEntity(be);
        }
        ListTag es = root.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < es.size(); i++) {
            EntityType.create(es.getCompound(i), this).ifPresent(e -> entities.put(e.getId(), e));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> p, Comparable<?> v) { return p.getName((T) v); }

    private static <T extends Comparable<T>> BlockState withValue(BlockState s, Property<T> p, String name) {
        return p.getValue(name).map(v -> s.setValue(p, v)).orElse(s);
    }
}
