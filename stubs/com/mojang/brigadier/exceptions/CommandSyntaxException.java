// Stand-in for Mojang brigadier's CommandSyntaxException (host stub, not Mojang's code).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /**
     * The message is a plain String here; brigadier takes an exception type and Message.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getRawMessage() { return super.getMessage(); }

    /** The message with the line up to the error, as "... at position N: text<--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return getRawMessage();
        int from = Math.max(0, cursor - 10);
        return getRawMessage() + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
