// Stand-in for Minecraft 1.21.1's LootParams (host stub, not the game's code).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

/** What a loot roll knows: named parameters. */
public class LootParams {
    public static class Builder {
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public <T> Builder withOptionalParameter(LootContextParam<T> p, @Nullable T value) {
            if (value == null) params.remove(p); else params.put(p, value);
            return this;
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public <T> T getOptionalParameter(LootContextParam<T> p) { return (T) params.get(p); }
    }
}
