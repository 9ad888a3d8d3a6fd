// Stand-in for Minecraft 1.21.1's AbstractClientPlayer (host stub, not the game's code).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** A player as the client sees it, with its skin (the default wide skin). */
public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin skin = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
            PlayerSkin.Model.WIDE);

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    /**
     * Always the wide default skin here; the game takes the skin from the player's connection
     * info, or a default picked by UUID.
     */
    public PlayerSkin getSkin() {
        return skin;
    }
}
