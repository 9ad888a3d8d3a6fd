/*
 * Registers the two sheet entity types in the glaidens_typography namespace. Both use the MISC
 * category, a 0.5 × 0.5 starting box and a client tracking range of 10 chunks.
 */
package solvitor.init;

import solvitor.entity.PosterEntity;
import solvitor.entity.StickerEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity types: posters and stickers, both flat sheets stuck to a block. Each entity sets its own
 * box from its face, so the size here is only the starting one.
 */
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "glaidens_typography");

    /**
     * The string passed to build is the data-fixer key, which is the entity's id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PosterEntity>> POSTER =
            ENTITIES.register("poster", () -> EntityType.Builder.<PosterEntity>of(PosterEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(10).build("poster"));

    /**
     * Same settings as the poster; only the factory and id differ.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<StickerEntity>> STICKER =
            ENTITIES.register("sticker", () -> EntityType.Builder.<StickerEntity>of(StickerEntity::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(10).build("sticker"));
}
