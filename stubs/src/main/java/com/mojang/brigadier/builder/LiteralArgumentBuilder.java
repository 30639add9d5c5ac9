// Stand-in for Brigadier's com.mojang.brigadier.builder.LiteralArgumentBuilder: a fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * Brigadier's literal nodes parse from a StringReader instead of returning a length.
     */
    @Override
    public int read(String input, Map<String, Object> arguments) {
        int end = input.indexOf(' ');
        String word = end < 0 ? input : input.substring(0, end);
        return word.equals(literal) ? word.length() : -1;
    }
}
