// Stand-in for Minecraft 1.21.1's EntityType (host stub, not the game's code).
package net.minecraft.world.entity;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: its factory and size. */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).noSave());

    @Nullable private final EntityFactory<T> factory;
    private final float width, height, eyeHeight;
    private final boolean serialize;

    private EntityType(@Nullable EntityFactory<T> factory, float width, float height, float eyeHeight, boolean serialize) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.serialize = serialize;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), builder.build(name));
    }

    /** A new entity of this type in the level, or null for types made otherwise (players). */
    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    /** An entity read back from what Entity.save wrote. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
        Entity e = type == null ? null : type.create(level);
        if (e == null) return Optional.empty();
        e.load(tag);
        return Optional.of(e);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }
    public boolean canSerialize() { return serialize; }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return key == null ? "EntityType[unregistered]" : key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        @Nullable private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private float eyeHeight = -1;
        private boolean serialize = true;

        private Builder(@Nullable EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped here and in createNothing, while Minecraft's type keeps it.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> noSave() {
            serialize = false;
            return this;
        }

        /**
         * The range is ignored; Minecraft stores it on the type for tracking.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, width, height, eyeHeight < 0 ? height * 0.85F : eyeHeight, serialize);
        }
    }
}
