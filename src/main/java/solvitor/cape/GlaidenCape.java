package solvitor.cape;

/**
 * Global switch for the owner's cape.
 */
public final class GlaidenCape {
    /** The one player this cape is rendered for. */
    public static final String OWNER = "Cape_Owner";

    private GlaidenCape() {
    }

    /**
     * volatile makes a change visible to other threads; toggle's read and write are still two
     * separate steps.
     */
    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void set(boolean value) {
        enabled = value;
    }

    public static boolean toggle() {
        enabled = !enabled;
        return enabled;
    }
}
