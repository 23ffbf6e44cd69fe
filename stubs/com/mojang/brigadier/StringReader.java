/* Working replacement for Brigadier (not served here): a cursor over the typed command line. */
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Takes every character up to a space, unlike Brigadier, which stops at anything outside
        // letters, digits and _-.+.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readRemaining() {
        String rest = getRemaining();
        cursor = string.length();
        return rest;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String word = readUnquotedString();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException exception) {
            cursor = start;
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    }
}
