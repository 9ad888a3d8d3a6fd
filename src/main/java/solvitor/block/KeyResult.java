package solvitor.block;

/** What a keypress did */
public enum KeyResult {
    STRUCK,
    MOVED,
    RETURNED,
    AT_MARGIN,
    PAGE_END,
    NO_SHEET,
    NO_RIBBON,
    RIBBON_DRY,
    IGNORED;

    /** Whether the page itself changed */
    public boolean changedPage() {
        // The other results leave the page untouched.
        return this == STRUCK || this == MOVED || this == RETURNED;
    }
}
