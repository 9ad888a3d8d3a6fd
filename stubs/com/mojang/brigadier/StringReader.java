// Stand-in for Mojang brigadier's StringReader (host stub, not Mojang's code).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Stops only at a space or the end, unlike brigadier, which stops at any character other
        // than letters, digits and _ - . +.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readUnquotedString();
        if (s.isEmpty()) throw new CommandSyntaxException("Expected integer", string, start);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + s + "'", string, start);
        }
    }
}
