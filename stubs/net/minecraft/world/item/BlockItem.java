// Stand-in for Minecraft 1.21.1's BlockItem (host stub, not the game's code).
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/** An item that places its block: getStateForPlacement, setBlock, then setPlacedBy. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    public InteractionResult place(BlockPlaceContext ctx) {
        if (!ctx.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(ctx);
        if (state == null || !placeBlock(ctx, state)) return InteractionResult.FAIL;
        Level level = ctx.getLevel();
        BlockPos pos = ctx.getClickedPos();
        Player player = ctx.getPlayer();
        ItemStack stack = ctx.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        // No place sound plays and the stack's block-entity and block-state data are not applied,
        // unlike Minecraft.
        level.gameEvent(player, GameEvent.BLOCK_PLACE, pos);
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext ctx) {
        BlockState state = block.getStateForPlacement(ctx);
        // Checks only canSurvive; Minecraft also refuses a state whose shape collides with an
        // entity.
        return state != null && state.canSurvive(ctx.getLevel(), ctx.getClickedPos()) ? state : null;
    }

    protected boolean placeBlock(BlockPlaceContext ctx, BlockState state) {
        return ctx.getLevel().setBlock(ctx.getClickedPos(), state, 11);
    }

    @Override
    public String getDescriptionId() { return block.getDescriptionId(); }
}
