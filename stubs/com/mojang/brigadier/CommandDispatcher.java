/* Working replacement for Brigadier (not served here): holds the tree, parses input and runs it. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Failure failure = new Failure();
        Command<S> command = find(root, new StringReader(input), source, arguments, failure);
        if (command == null) throw failure.error;
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The error of the branch that got furthest into the input; the first one at a position stays. */
    private static final class Failure {
        private int position = -1;
        private CommandSyntaxException error;

        void offer(int at, CommandSyntaxException exception) {
            if (at <= position) return;
            position = at;
            error = exception;
        }
    }

    /**
     * Depth-first: the first child whose parse leads to an executable end wins, null when none does.
     * A word that names a literal child tries only that literal; other words try the arguments.
     */
    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, Failure failure) {
        if (!reader.canRead()) {
            if (node.getCommand() == null) failure.offer(reader.getCursor(), new CommandSyntaxException(UNKNOWN));
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                failure.offer(reader.getCursor(), new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data"));
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        String word = reader.getRemaining().split(" ", 2)[0];
        Collection<CommandNode<S>> children = node.getChildren();
        CommandNode<S> literal = null;
        for (CommandNode<S> child : children) if (child instanceof LiteralCommandNode && child.getName().equals(word)) literal = child;
        for (CommandNode<S> child : children) {
            if (literal != null ? child != literal : child instanceof LiteralCommandNode) continue;
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> attempt = new HashMap<>(arguments);
            try {
                child.parse(reader, attempt);
            } catch (CommandSyntaxException exception) {
                failure.offer(start, exception);
                continue;
            }
            Command<S> command = find(child, reader, source, attempt, failure);
            if (command != null) {
                arguments.putAll(attempt);
                return command;
            }
        }
        failure.offer(start, new CommandSyntaxException(UNKNOWN));
        return null;
    }

    /** Completions for the last, partly typed word of the input. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Takes raw text and returns a plain list at once, unlike Brigadier, which takes
        // ParseResults and returns a CompletableFuture; here each earlier space-split word must
        // parse on its own.
        String[] words = input.split(" ", -1);
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < words.length - 1 && node != null; i++) {
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                try {
                    StringReader reader = new StringReader(words[i]);
                    child.parse(reader, arguments);
                    next = child;
                    break;
                } catch (CommandSyntaxException ignored) {
                }
            }
            node = next;
        }
        List<String> result = new ArrayList<>();
        if (node == null) return result;
        String partial = words[words.length - 1];
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            // Literals match case-sensitively here, while Brigadier compares both sides in lower
            // case.
            if (child instanceof LiteralCommandNode && child.getName().startsWith(partial)) result.add(child.getName());
            if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                for (String suggestion : argument.getCustomSuggestions().getSuggestions(new CommandContext<>(source, arguments),
                        new SuggestionsBuilder(partial)).join().getList()) {
                    result.add(suggestion);
                }
            }
        }
        return result;
    }
}
