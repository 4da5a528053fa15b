// Stand-in for Brigadier's DoubleArgumentType (double argument with bounds); only what this project uses.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min, Double.MAX_VALUE);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // The whole word goes to Double.parseDouble, so 1e3 or NaN parse here, while Brigadier
        // reads only digits, '.' and '-'.
        double value = reader.readValue("double", Double::parseDouble);
        if (value < min || value > max) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must be between " + min + " and " + max + ", found " + value,
                    reader.getString(), start);
        }
        return value;
    }
}
