// Stand-in for Minecraft 1.21.1's MultiPlayerGameMode (host stub, not the game's code).
package net.minecraft.client.multiplayer;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The client half of the player's hand. Each action runs on the client as the game predicts it,
 * then is sent to the server (with the player's position, look, sneaking and selected slot, as
 * the game's movement packets carry them) to run on its ServerPlayerGameMode.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Queues the server half for the player's ServerPlayer, after bringing it in step with the client player. */
    private void send(Player player, Consumer<ServerPlayer> action) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server == null) return;
        UUID id = player.getUUID();
        double x = player.getX(), y = player.getY(), z = player.getZ();
        float yRot = player.getYRot(), xRot = player.getXRot();
        boolean shift = player.isShiftKeyDown();
        int selected = player.getInventory().selected;
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayer(id);
            if (sp == null) return;
            sp.setPos(x, y, z);
            sp.setYRot(yRot);
            sp.setXRot(xRot);
            sp.setShiftKeyDown(shift);
            sp.getInventory().selected = selected;
            action.accept(sp);
        });
    }

    private ClientLevel level() { return minecraft.level; }

    public boolean isCreative(Player player) { return player.getAbilities().instabuild; }

    /** Right-click on a block (a BlockItem in hand places it this way). */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        // No world-border check comes first here; the game fails a click on a block outside the
        // border.
        InteractionResult r = performUseItemOn(player, hand, hit);
        send(player, sp -> sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit));
        return r;
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        ItemStack stack = player.getItemInHand(hand);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        // The event's useBlock and useItem results are ignored, and no onItemUseFirst or
        // sneak-bypass check runs, unlike NeoForge.
        if (!(player.isSecondaryUseActive() && holding)) {
            BlockState state = level().getBlockState(pos);
            ItemInteractionResult r = state.useItemOn(player.getItemInHand(hand), level(), player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level(), player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult r = stack.useOn(new UseOnContext(player, hand, hit));
        if (isCreative(player)) stack.setCount(count);
        return r;
    }

    /** Use of the held item (RightClickItem, then the item's use). */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result;
        ItemStack stack = player.getItemInHand(hand);
        // No cooldown check comes first; the game returns PASS for an item on cooldown.
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) {
            result = event.getCancellationResult();
        } else {
            InteractionResultHolder<ItemStack> holder = stack.use(level(), player, hand);
            if (holder.getObject() != stack) player.setItemInHand(hand, holder.getObject());
            result = holder.getResult();
        }
        send(player, sp -> sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand));
        return result;
    }

    /** Lets go of a held use (releaseUsing). */
    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
        send(player, sp -> sp.gameMode.releaseUsingItem());
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        int id = target.getId();
        send(player, sp -> { Entity e = sp.level().getEntity(id); if (e != null) sp.gameMode.interact(e, hand); });
        // No spectator check: in the game a spectator's interact, interactAt and attack reach the
        // server but do not run on the client.
        return player.interactOn(target, hand);
    }

    public InteractionResult interactAt(Player player, Entity target, EntityHitResult hit, InteractionHand hand) {
        int id = target.getId();
        Vec3 at = hit.getLocation();
        send(player, sp -> {
            Entity e = sp.level().getEntity(id);
            if (e != null) sp.gameMode.interactAt(e, new EntityHitResult(e, at), hand);
        });
        return target.interactAt(player, at.subtract(target.position()), hand);
    }

    public void attack(Player player, Entity target) {
        int id = target.getId();
        send(player, sp -> { Entity e = sp.level().getEntity(id); if (e != null) sp.gameMode.attack(e); });
        player.attack(target);
        player.resetAttackStrengthTicker();
    }

    /** Breaks a block at once: predicted on the client, done (BreakEvent, drops) on the server. */
    public boolean destroyBlock(BlockPos pos) {
        LocalPlayer player = minecraft.player;
        BlockState state = level().getBlockState(pos);
        if (player == null || state.isAir()) return false;
        state.getBlock().playerWillDestroy(level(), pos, state, player);
        // Always leaves air, where the game puts the block's fluid in its place; the game also
        // first refuses restricted block actions, blocks the held item can't attack and
        // game-master blocks.
        boolean removed = level().setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
        if (removed) state.getBlock().destroy(level(), pos, state);
        send(player, sp -> sp.gameMode.destroyBlock(pos));
        return removed;
    }

    /** A menu button (clickMenuButton runs on the server only, as in the game). */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        if (minecraft.player != null) send(minecraft.player, sp -> sp.gameMode.handleInventoryButtonClick(containerId, buttonId));
    }

    /** A slot click, predicted on the client menu and done on the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu.containerId == containerId) player.containerMenu.clicked(slotId, button, type, player);
        // Sent even when the id doesn't match the open menu; the game logs a warning and sends
        // nothing then.
        send(player, sp -> sp.gameMode.handleInventoryMouseClick(containerId, slotId, button, type));
    }
}
