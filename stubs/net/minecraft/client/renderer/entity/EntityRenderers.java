// Stand-in for Minecraft 1.21.1's EntityRenderers (host stub, not the game's code).
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * The entity renderer providers registered through EntityRenderersEvent.RegisterRenderers, and the
 * player renderers (one per skin model) that EntityRenderersEvent.AddLayers hands out.
 */
public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private static Map<PlayerSkin.Model, PlayerRenderer> players;
    private static EntityRendererProvider.Context context;

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<EntityType<?>, EntityRendererProvider<?>> providers() {
        return PROVIDERS;
    }

    public static EntityRendererProvider.Context context() {
        if (context == null) context = new EntityRendererProvider.Context(EntityModelSet.SHARED, new Font());
        return context;
    }

    /** The player renderers, made once. */
    public static Map<PlayerSkin.Model, PlayerRenderer> players() {
        // Built once and kept for the whole run; the game rebuilds the player renderers on each
        // resource reload.
        if (players == null) {
            players = new EnumMap<>(PlayerSkin.Model.class);
            players.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context(), false));
            players.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context(), true));
        }
        return players;
    }
}
