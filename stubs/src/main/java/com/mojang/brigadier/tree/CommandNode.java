// Stand-in for Brigadier's CommandNode (a literal or argument node of the command tree); only what this project uses.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public CommandNode<S> addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return node;
        }
        if (node.command != null) {
            existing.command = node.command;
        }
        node.children.values().forEach(existing::addChild);
        return existing;
    }

    // Parses what follows this node; literals are tried before arguments, and the deepest failure is reported.
    public Command<S> parse(StringReader reader, S source, Map<String, Object> arguments, boolean root)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (command == null) {
                throw new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
            }
            return command;
        }
        if (!root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        reader.getString(), reader.getCursor());
            }
            reader.skip();
        }
        int start = reader.getCursor();
        // Every usable literal and then every argument child is tried until one parses, even after
        // a literal with the same word has failed, while Brigadier, once a literal matches the
        // next word, tries only that literal and none of the arguments.
        List<CommandNode<S>> ordered = new ArrayList<>();
        children.values().stream().filter(c -> c.type == null).forEach(ordered::add);
        children.values().stream().filter(c -> c.type != null).forEach(ordered::add);
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : ordered) {
            if (!child.requirement.test(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (child.type == null) {
                    int end = reader.getString().indexOf(' ', start);
                    String word = reader.getString().substring(start, end < 0 ? reader.getString().length() : end);
                    if (!word.equals(child.name)) {
                        continue;
                    }
                    reader.setCursor(start + word.length());
                } else {
                    parsed.put(child.name, child.type.parse(reader));
                }
                Command<S> found = child.parse(reader, source, parsed, false);
                arguments.putAll(parsed);
                return found;
            } catch (CommandSyntaxException e) {
                if (failure == null || e.getCursor() > failure.getCursor()) {
                    failure = e;
                }
            }
        }
        throw failure != null ? failure : new CommandSyntaxException(
                root ? "Unknown command" : "Incorrect argument for command", reader.getString(), start);
    }
}
