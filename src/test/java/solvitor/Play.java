/*
 * Base class for the client-and-server tests. It boots one host for the whole run and gives each
 * test a fresh spot 64 blocks apart. It puts the server and client players in the same place, hand
 * and facing. Its input helpers go through the client's own handlers and end with a tick, so
 * server changes reach the client, and client actions reach the server, before a test reads
 * anything.
 */
package solvitor;

import host.Host;
import solvitor.cape.GlaidenCape;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Boots the mod once per test run through the host stand-in, as the start does, and acts as its one
 * player (the cape owner, an operator). Each test gets a spot of its own in the flat world: stone below
 * y 0, the player standing two blocks south of {@link #base}, facing north.
 */
public abstract class Play {
    /**
     * Static, so every test class shares one running host; `restart` replaces it and all accessors
     * follow.
     */
    protected static Host host;
    protected static Path worldDir;
    /**
     * Counts spots handed out so far; it only grows, so no two tests share ground.
     */
    private static int spots;
    /**
     * Per test instance, set in `spot` before each test.
     */
    protected BlockPos base;

    @BeforeAll
    static void start() throws IOException {
        // @BeforeAll runs once per test class, so the null check keeps a single boot across all
        // classes.
        if (host == null) {
            worldDir = Files.createTempDirectory("typography");
            host = Host.boot(worldDir, GlaidenCape.OWNER, 4);
        }
    }

    @BeforeEach
    void spot() {
        // Pre-increment makes the first spot x 64; 64-block spacing keeps one test's blocks away
        // from the next.
        base = new BlockPos(64 * ++spots, 0, 0);
        // A screen left open by an earlier test would swallow this test's input.
        if (host.mc.screen != null) host.mc.setScreen(null);
        sneak(false);
        ServerPlayer sp = sp();
        sp.getInventory().clearContent();
        sp.getInventory().selected = 0;
        // The client's selected slot is set too, so both sides agree which stack is the main hand.
        me().getInventory().selected = 0;
        // Half-block offsets put the player on the centre of the block two south of base.
        sp.setPos(base.getX() + 0.5, 0, base.getZ() + 2.5);
        // A yaw of 180 faces north, toward base.
        sp.setYRot(180);
        sp.setXRot(0);
        // The client player is moved by hand to the server player's place and facing; the tick
        // below then syncs the rest.
        me().setPos(sp.getX(), sp.getY(), sp.getZ());
        me().setYRot(180);
        me().setXRot(0);
        tick(1);
    }

    /** Saves, stops and starts the host again on the same world folder, the way a restart does. */
    protected static void restart() {
        // Closing first saves the world, so the new boot on the same folder sees the saved state.
        host.close();
        host = Host.boot(worldDir, GlaidenCape.OWNER, 4);
    }

    protected static ServerPlayer sp() { return host.player; }
    protected static LocalPlayer me() { return host.mc.player; }
    protected static ServerLevel world() { return host.server.overworld(); }
    protected static ClientLevel client() { return host.mc.level; }
    protected static Screen screen() { return host.mc.screen; }

    protected static void tick(int n) { host.tick(n); }

    /** Puts a stack in the player's hand (the server's inventory, synced to the client on the tick). */
    protected static void hold(InteractionHand hand, ItemStack stack) {
        // Set on the server; the tick carries it to the client before the next client-side action.
        sp().setItemInHand(hand, stack);
        tick(1);
    }

    protected static void hold(ItemStack stack) { hold(InteractionHand.MAIN_HAND, stack); }

    protected static void sneak(boolean on) {
        // Set on both players so the client's and the server's view of sneaking agree on the next
        // use.
        me().setShiftKeyDown(on);
        sp().setShiftKeyDown(on);
    }

    /** Right-clicks a face of a block with the main hand, then ticks. */
    protected static void useOn(BlockPos pos, Direction face) {
        // Pushes the block centre half a block toward the face; for UP, the hit is the centre of
        // the top face.
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        // Goes through the client game mode, so the usual client-to-server use path runs.
        host.mc.gameMode.useItemOn(me(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
        tick(1);
    }

    /** Right-clicks the top of a block. */
    protected static void useOn(BlockPos pos) { useOn(pos, Direction.UP); }

    /** Uses the item in the main hand in the air, then ticks. */
    protected static void use() {
        host.mc.gameMode.useItem(me(), InteractionHand.MAIN_HAND);
        tick(1);
    }

    /** Places a block item on the ground at pos (pos is the air above the stone). */
    protected static void place(ItemLike block, BlockPos pos) {
        hold(new ItemStack(block));
        // Clicking the top of the block below makes the placed block end up at pos.
        useOn(pos.below(), Direction.UP);
    }

    protected static void type(String text) {
        host.mc.keyboardHandler.type(text);
        tick(1);
    }

    protected static void key(int glfwKey) {
        host.mc.keyboardHandler.press(glfwKey);
        tick(1);
    }

    protected static void click(double x, double y) {
        host.mc.mouseHandler.click(x, y, 0);
        tick(1);
    }

    /** What the player was last shown as text (messages and action-bar lines). */
    protected static String lastMessage() {
        var m = me().messages;
        // Returns an empty string when nothing was shown yet.
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }
}
