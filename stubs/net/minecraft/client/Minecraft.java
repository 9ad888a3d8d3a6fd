// Stand-in for Minecraft 1.21.1's Minecraft (host stub, not the game's code).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client: one instance, made by the host. {@link #tick()} runs one client tick and one frame:
 * queued tasks, the level's entities, the screen's tick, particles and sounds, then
 * RenderFrameEvent.Pre, the level (entity and block entity renderers, RenderLevelStageEvent
 * AFTER_ENTITIES) and the screen drawn into a recording {@link GuiGraphics} ({@link #lastGui}).
 * Input goes in through {@link #keyboardHandler} and {@link #mouseHandler} as the player's would.
 */
public class Minecraft {
    /**
     * Fixed false; the game sets it from the operating system, true on macOS.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    @Nullable public ClientLevel level;
    @Nullable public LocalPlayer player;
    @Nullable public Screen screen;
    @Nullable public MultiPlayerGameMode gameMode;
    @Nullable public HitResult hitResult;
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    /** The GUI drawing of the latest frame (a recorder), or null before the first frame. */
    @Nullable public GuiGraphics lastGui;

    private final Window window = new Window(1920, 1080, 2);
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new TextureTarget(1920, 1080, true, ON_OSX);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ClientPacketListener connection = new ClientPacketListener();
    @Nullable private MinecraftServer singleplayerServer;

    public Minecraft() {
        instance = this;
        gameMode = new MultiPlayerGameMode(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues a task for the start of the next client tick (any thread may call this). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs every task queued so far (and any they queue). */
    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /**
     * One call is one tick and one frame; the game runs frames apart from its 20-per-second ticks.
     */
    public void tick() {
        runAllTasks();
        if (level != null) level.tickEntities();
        if (screen != null) screen.tick();
        particleEngine.tick();
        soundManager.tick();
        if (player != null && level != null) {
            gameRenderer.getMainCamera().setup(player);
            // Only a block pick at a fixed 4.5 reach; the game also picks entities and reads reach
            // from the player's attributes.
            hitResult = player.pick(4.5, 1.0F, false);
        }
        renderFrame(1.0F);
    }

    /** One frame: RenderFrameEvent.Pre, the level, then the GUI. */
    public void renderFrame(float partialTick) {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        if (level != null && player != null) {
            PoseStack pose = new PoseStack();
            levelRenderer.renderLevel(pose, partialTick, gameRenderer.getMainCamera());
            // Only this stage is posted; the game posts RenderLevelStageEvent for each stage of
            // the level render.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    pose, gameRenderer.getMainCamera()));
            renderBuffers.bufferSource().endBatch();
        }
        GuiGraphics g = new GuiGraphics(this, renderBuffers.bufferSource());
        if (screen != null) {
            screen.renderWithTooltip(g, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), partialTick);
        }
        // No RenderFrameEvent.Post is posted at the end, unlike the game.
        g.flush();
        lastGui = g;
    }

    /** Opens a screen (null closes): the old one's removed(), then the new one's init. */
    public void setScreen(@Nullable Screen next) {
        // No ScreenEvent.Opening or Closing is posted, and null never turns into a title or death
        // screen as in the game.
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Host: leave the world, as the game's disconnect does (posts ClientPlayerNetworkEvent.LoggingOut). */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        player = null;
        level = null;
        hitResult = null;
        tasks.clear();
        particleEngine.particles.clear();
        soundManager.stop();
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : connection;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(@Nullable MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public BlockColors getBlockColors() {
        return BlockColors.SHARED;
    }

    public ItemColors getItemColors() {
        return ItemColors.SHARED;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        // A missing atlas is registered here on first use; the game casts whatever texture it
        // finds.
        if (!(textureManager.getTexture(atlas) instanceof TextureAtlas)) {
            textureManager.register(atlas, new TextureAtlas(atlas));
        }
        return ((TextureAtlas) textureManager.getTexture(atlas))::getSprite;
    }
}
