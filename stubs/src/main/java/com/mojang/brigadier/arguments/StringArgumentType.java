// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType: a single word, or
// the whole rest of the line for greedyString.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /**
     * Only greedyString exists here; Brigadier also offers word and string.
     */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int length(String input) {
        int space = input.indexOf(' ');
        return greedy || space < 0 ? input.length() : space;
    }

    @Override
    public String parse(String token) {
        return token;
    }
}
