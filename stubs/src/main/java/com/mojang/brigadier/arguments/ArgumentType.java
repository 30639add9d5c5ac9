// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType: reads one argument.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** How many characters at the start of the input this argument reads. */
    int length(String input);

    T parse(String token);
}
