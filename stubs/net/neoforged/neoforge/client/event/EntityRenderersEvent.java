// Stand-in for NeoForge's EntityRenderersEvent (host stub, not NeoForge's code).
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/** Mod-bus events for entity rendering; the host posts them with no-arg constructors. */
public abstract class EntityRenderersEvent extends Event {
    /** Renderers registered here are used by Minecraft's frame for the entities and block entities of the ClientLevel. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            EntityRenderers.register(type, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                                                                        BlockEntityRendererProvider<T> provider) {
            BlockEntityRenderers.register(type, provider);
        }
    }

    /** Lets mods add layers to the player renderers (the same ones the frame draws players with). */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, ? extends EntityRenderer<? extends Player>> skins = EntityRenderers.players();

        public Set<PlayerSkin.Model> getSkins() {
            return skins.keySet();
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skin) {
            return (R) skins.get(skin);
        }

        public EntityModelSet getEntityModels() {
            return EntityRenderers.context().getModelSet();
        }
    }
}
