/* Working replacement for Brigadier (not served here): a node that parses a typed value. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement,
                               SuggestionProvider<S> customSuggestions) {
        super(name, command, requirement);
        this.type = type;
        this.customSuggestions = customSuggestions;
    }

    public SuggestionProvider<S> getCustomSuggestions() { return customSuggestions; }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        // Stores the bare value by name, where Brigadier records a parsed argument with its range
        // in a context builder.
        arguments.put(getName(), type.parse(reader));
    }
}
