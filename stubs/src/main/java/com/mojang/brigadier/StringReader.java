// Stand-in for Brigadier's StringReader (cursor over a command line); only what this project uses.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public String readUnquotedString() {
        int start = cursor;
        // Character.isLetterOrDigit also lets non-ASCII letters and digits into a word, while
        // Brigadier's unquoted string allows only ASCII letters, digits and the characters _-.+.
        while (canRead() && (Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public <T> T readValue(String kind, java.util.function.Function<String, T> parser) throws CommandSyntaxException {
        int start = cursor;
        String text = readUnquotedString();
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected " + kind, string, start);
        }
        try {
            return parser.apply(text);
        } catch (IllegalArgumentException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid " + kind + " '" + text + "'", string, start);
        }
    }
}
