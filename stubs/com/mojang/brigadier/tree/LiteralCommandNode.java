/* Working replacement for Brigadier (not served here): a node matched by a fixed word. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.readUnquotedString().equals(getName())) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Incorrect argument for command, expected '" + getName() + "'");
        }
    }
}
