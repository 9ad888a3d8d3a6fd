// Stand-in for NeoForge's ModConfig (host stub, not the game's code).
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.ModConfigSpec;

/** A config registered by a mod: its type, spec and file name. */
public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final ModContainer container;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
    public String getModId() { return container.getModId(); }
    public String getFileName() { return fileName; }
}
