// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: registers command trees and
// runs a typed command line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /** Runs the command line (without its leading slash); unknown or incomplete commands throw. */
    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        List<? extends ArgumentBuilder<S, ?>> candidates = List.copyOf(roots.values());
        String rest = input;
        while (!rest.isEmpty()) {
            ArgumentBuilder<S, ?> next = null;
            // The first child that reads any characters wins, with no backtracking; Brigadier
            // tries every matching child.
            for (ArgumentBuilder<S, ?> candidate : candidates) {
                int read = candidate.read(rest, arguments);
                if (read > 0) {
                    next = candidate;
                    rest = rest.substring(read).stripLeading();
                    break;
                }
            }
            if (next == null) {
                // Brigadier throws a checked CommandSyntaxException instead of
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown or incomplete command: " + input);
            }
            node = next;
            candidates = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
