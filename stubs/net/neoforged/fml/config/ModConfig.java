// Stand-in for NeoForge's ModConfig (host stub, not the game's code).
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public enum Type {
        /**
         * Only SERVER exists here, while NeoForge also has COMMON and CLIENT.
         */
        SERVER;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
