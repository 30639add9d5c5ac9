// Stand-in for Brigadier's com.mojang.brigadier.builder.RequiredArgumentBuilder: a named argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    @Override
    protected RequiredArgumentBuilder<S, T> getThis() {
        return this;
    }

    @Override
    public int read(String input, Map<String, Object> arguments) {
        int length = type.length(input);
        if (length <= 0) {
            return -1;
        }
        // Only the value is kept; Brigadier also records each argument's range in the input.
        arguments.put(name, type.parse(input.substring(0, length)));
        return length;
    }
}
