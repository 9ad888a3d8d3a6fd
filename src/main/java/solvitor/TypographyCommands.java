/*
 * Registers two Brigadier command trees. One is an operator-only `/typography image delete <id>`
 * that removes a stored image and tells clients only when it really existed. The other is
 * `/GTcape`, usable only by the player whose profile name equals GlaidenCape.OWNER, which sets a
 * global cape flag and pushes it to every player through setCape.
 */
package solvitor;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import solvitor.cape.GlaidenCape;
import solvitor.image.ImageStore;
import solvitor.network.CapeNetwork;
import solvitor.network.ImageNetwork;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class TypographyCommands {
    private TypographyCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Operators can delete a stored image by its id.
        dispatcher.register(Commands.literal("typography").requires(src -> src.hasPermission(2))
                .then(Commands.literal("image")
                        .then(Commands.literal("delete")
                                .then(Commands.argument("id", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // integer(1) makes Brigadier reject ids below 1 while
                                            // parsing, so id is always at least 1 here.
                                            int id = IntegerArgumentType.getInteger(ctx, "id");
                                            boolean ok = ImageStore.delete(
                                                    ctx.getSource().getServer(), id);
                                            // Clients are told only about deletions that happened;
                                            // an unknown id still gets feedback through the
                                            // not_found key.
                                            if (ok) ImageNetwork.broadcastDeleted(id);
                                            ctx.getSource().sendSuccess(() -> Component.translatable(ok
                                                            ? "command.glaidens_typography.image.deleted"
                                                            : "command.glaidens_typography.image.not_found", id),
                                                    true);
                                            // Brigadier reads the return value as a success count:
                                            // 1 when the image was deleted, 0 when the id was
                                            // unknown.
                                            return ok ? 1 : 0;
                                        })))));
        // The creator cape, only for one player: `/GTcape` toggles,
        // `/GTcape on` and `/GTcape off` set it.
        dispatcher.register(Commands.literal("GTcape")
                .requires(src -> {
                    // Checked against the source's entity, so a source with no player entity, such
                    // as the server console, fails, as does any player whose profile name differs;
                    // sources that fail do not see the command at all.
                    Entity e = src.getEntity();
                    return e instanceof ServerPlayer p
                            && GlaidenCape.OWNER.equals(p.getGameProfile().getName());
                })
                .executes(ctx -> setCape(ctx.getSource(), !GlaidenCape.isEnabled()))
                .then(Commands.literal("on").executes(ctx -> setCape(ctx.getSource(), true)))
                .then(Commands.literal("off").executes(ctx -> setCape(ctx.getSource(), false))));
    }

    /**
     * Set the cape state and send it to every player.
     */
    private static int setCape(CommandSourceStack src, boolean on) {
        // Bare `/GTcape` passes the negation of the current flag, so if it is enabled, false is
        // set and sent. The value sent is the on argument itself, not a fresh read of GlaidenCape.
        // The feedback's false flag keeps it from being relayed to other operators.
        GlaidenCape.set(on);
        CapeNetwork.sendToAll(on);
        src.sendSuccess(() -> Component.translatable(on
                ? "command.glaidens_typography.cape.on" : "command.glaidens_typography.cape.off"), false);
        return 1;
    }
}
