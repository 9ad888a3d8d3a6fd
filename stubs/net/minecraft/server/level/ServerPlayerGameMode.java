// Stand-in for Minecraft 1.21.1's ServerPlayerGameMode (host stub, not the game's code).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The server half of the player's hand: what the client's MultiPlayerGameMode sends arrives here. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    private ServerLevel level() { return player.serverLevel(); }
    public boolean isCreative() { return player.getAbilities().instabuild; }

    /**
     * Right-click on a block: RightClickBlock (cancel ends it with its result), the block's
     * useItemOn, then useWithoutItem when it passes to the default (main hand), then the item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Unlike the game, there is no spectator branch and no item-cooldown check, and only
        // cancellation of RightClickBlock counts; its use-block and use-item settings are ignored.
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) return event.getCancellationResult();
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult r = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult r2 = state.useWithoutItem(level, player, hit);
                if (r2.consumesAction()) return r2;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext ctx = new UseOnContext(player, hand, hit);
        BlockPos placeAt = stack.getItem() instanceof BlockItem ? new BlockPlaceContext(ctx).getClickedPos() : null;
        BlockState before = placeAt == null ? null : level.getBlockState(placeAt);
        int count = stack.getCount();
        InteractionResult r = stack.useOn(ctx);
        if (isCreative()) stack.setCount(count);
        if (placeAt != null && r.consumesAction() && level.getBlockState(placeAt) != before) {
            BlockState placed = level.getBlockState(placeAt);
            BlockEvent.EntityPlaceEvent place = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, placeAt, placed, player));
            if (place.isCanceled()) {
                level.setBlock(placeAt, before, 3);
                if (!isCreative()) stack.setCount(count);
                return InteractionResult.FAIL;
            }
        }
        return r;
    }

    /** Use of the held item: RightClickItem (cancel ends it), then the item's use. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // No spectator or item-cooldown check here either, unlike the game.
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        int count = stack.getCount(), damage = stack.getDamageValue();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.getCount() == count && result.getUseDuration(player) <= 0 && result.getDamageValue() == damage)
            return holder.getResult();
        if (holder.getResult() == InteractionResult.FAIL && result.getUseDuration(player) > 0 && !player.isUsingItem())
            return holder.getResult();
        if (stack != result) player.setItemInHand(hand, result);
        if (isCreative() && !result.isEmpty()) {
            result.setCount(count);
            if (result.isDamageableItem() && result.getDamageValue() != damage) result.setDamageValue(damage);
        }
        if (result.isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        return holder.getResult();
    }

    public void releaseUsingItem() { player.releaseUsingItem(); }

    public InteractionResult interact(Entity target, InteractionHand hand) { return player.interactOn(target, hand); }

    public InteractionResult interactAt(Entity target, EntityHitResult hit, InteractionHand hand) {
        return target.interactAt(player, hit.getLocation().subtract(target.position()), hand);
    }

    public void attack(Entity target) { player.attack(target); }

    /**
     * Breaks a block: BreakEvent (cancel keeps it), playerWillDestroy, the block set to air
     * (onRemove), then the drops from getDrops unless in creative.
     */
    public boolean destroyBlock(BlockPos pos) {
        // Unlike the game, this checks no game-mode limits and does not wear the tool. It drops
        // items through dropResources rather than playerDestroy, whether or not the tool is the
        // correct one.
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        level.sendBlockUpdated(pos, state, state, 3); // the client's prediction is corrected either way
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState willDestroy = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 11);
        if (removed) block.destroy(level, pos, willDestroy);
        if (isCreative()) return true;
        ItemStack tool = player.getMainHandItem().copy();
        if (removed) Block.dropResources(willDestroy, level, pos, be, player, tool);
        return true;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(player)) {
            if (menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
        }
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(player)) {
            menu.clicked(slotId, button, type, player);
            menu.broadcastChanges();
        }
    }
}
