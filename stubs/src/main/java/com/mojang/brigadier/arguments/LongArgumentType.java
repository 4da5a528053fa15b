// Stand-in for Brigadier's LongArgumentType (long argument with bounds); only what this project uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long min;
    private final long max;

    private LongArgumentType(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static LongArgumentType longArg() {
        return new LongArgumentType(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // The whole word goes to Long.parseLong, so +5 parses here, which Brigadier's number
        // reading of digits, '.' and '-' rejects.
        long value = reader.readValue("long", Long::parseLong);
        if (value < min || value > max) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must be between " + min + " and " + max + ", found " + value,
                    reader.getString(), start);
        }
        return value;
    }
}
