// Stand-in for Minecraft 1.21.1's EntityRenderDispatcher (host stub, not the game's code).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Makes (once) and hands out the registered renderer for an entity; players get their skin's. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer p) {
            return (EntityRenderer<? super T>) (EntityRenderer<?>) EntityRenderers.players().get(p.getSkin().model());
        }
        EntityType<?> type = entity.getType();
        EntityRendererProvider<?> provider = EntityRenderers.providers().get(type);
        if (provider == null) return null;
        // Made lazily on first lookup here; the game builds all entity renderers on resource
        // reload.
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(type, t -> provider.create(EntityRenderers.context()));
    }
}
