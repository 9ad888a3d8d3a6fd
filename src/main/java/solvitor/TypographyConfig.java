/*
 * Declares the server config: one switch for pictures etched from files and links, and three
 * limits on picture size and count. The static block builds them all into SPEC, which SolviTor
 * registers; each value is read through the public fields.
 */
package solvitor;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server settings for the pictures a player can etch from files and links;
 * 0 on a limit means no limit.
 */
public final class TypographyConfig {
    private TypographyConfig() {}

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ALLOW_IMAGES;
    public static final ModConfigSpec.IntValue MAX_IMAGE_KB;
    public static final ModConfigSpec.IntValue MAX_IMAGES_PER_PLAYER;
    public static final ModConfigSpec.IntValue MAX_IMAGES_PER_DAY;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // push and pop put all four values inside a "pictures" section, so their keys read as
        // pictures.allow, pictures.maxSizeKb and so on.
        b.push("pictures");
        ALLOW_IMAGES = b.comment("Players can etch pictures from files and links.").define("allow", true);
        // Each limit defaults to 0 and accepts 0 through Integer.MAX_VALUE, so negative values are
        // out of range and the default is unlimited.
        MAX_IMAGE_KB = b.comment("Max size of one picture, KB. 0 = no limit.")
                .defineInRange("maxSizeKb", 0, 0, Integer.MAX_VALUE);
        MAX_IMAGES_PER_PLAYER = b.comment("Max pictures per player, in total. 0 = no limit.")
                .defineInRange("maxPerPlayer", 0, 0, Integer.MAX_VALUE);
        MAX_IMAGES_PER_DAY = b.comment("Max pictures per player per day (server time). 0 = no limit.")
                .defineInRange("maxPerPlayerPerDay", 0, 0, Integer.MAX_VALUE);
        b.pop();
        SPEC = b.build();
    }
}
