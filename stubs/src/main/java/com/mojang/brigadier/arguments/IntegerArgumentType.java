// Stand-in for Brigadier's IntegerArgumentType (integer argument with bounds); only what this project uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // The whole word goes to Integer.parseInt, so +5 parses here, while Brigadier reads only
        // digits, '.' and '-' and rejects it.
        int value = reader.readValue("integer", Integer::parseInt);
        if (value < min || value > max) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Integer must be between " + min + " and " + max + ", found " + value,
                    reader.getString(), start);
        }
        return value;
    }
}
