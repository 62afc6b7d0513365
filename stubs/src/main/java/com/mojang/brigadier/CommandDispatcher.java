// Stand-in for brigadier (CommandDispatcher): registers literal trees and runs or completes a line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // Brigadier merges a same-named literal into the existing node; this stub replaces the old
        // node and its subtree.
        root.children.removeIf(n -> n.name.equals(node.name));
        root.children.add(node);
        return node;
    }

    /** Whether a root literal of that name is registered. */
    public boolean knows(String literal) {
        return root.children.stream().anyMatch(n -> n.type == null && n.name.equals(literal));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        // Each argument takes one whitespace-split word and only the first argument child is
        // tried, unlike brigadier, which reads with a StringReader and tries other branches.
        for (String word : input.trim().split("\\s+")) {
            node = child(node, word, arguments);
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** The suggestions for the word after the given complete words. */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String word : input.trim().split("\\s+")) {
            node = child(node, word, arguments);
            if (node == null) return List.of();
        }
        List<String> out = new ArrayList<>();
        for (CommandNode<S> next : node.children) {
            if (next.type == null) out.add(next.name);
            else if (next.suggestions != null) {
                out.addAll(next.suggestions.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder("")).join().getList());
            }
        }
        return out;
    }

    private CommandNode<S> child(CommandNode<S> node, String word, Map<String, Object> arguments) throws CommandSyntaxException {
        for (CommandNode<S> next : node.children) {
            if (next.type == null && next.name.equals(word)) return next;
        }
        for (CommandNode<S> next : node.children) {
            if (next.type != null) {
                arguments.put(next.name, next.type.parse(word));
                return next;
            }
        }
        return null;
    }
}
