// Stand-in for brigadier (CommandNode): a literal or a word argument, its command and its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One concrete class with its children in a list, where brigadier's CommandNode is abstract and
 * keys its children by name.
 */
public class CommandNode<S> {
    public final String name;
    public final ArgumentType<?> type;
    public final Command<S> command;
    public final SuggestionProvider<S> suggestions;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.suggestions = suggestions;
    }
}
