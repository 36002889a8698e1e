// Stand-in for Brigadier (not served): the command tree, which runs a typed line and lists the
// completions of its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a line, given without its slash; a line that ends on no command fails. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        Command<S> command = walk(List.of(input.split(" ", -1)), context).getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(context);
    }

    /** The completions that the tree offers for the last word of a line. */
    public List<String> getCompletions(String input, S source) throws CommandSyntaxException {
        List<String> words = List.of(input.split(" ", -1));
        String last = words.get(words.size() - 1).toLowerCase();
        CommandContext<S> context = new CommandContext<>(source);
        List<String> found = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : walk(words.subList(0, words.size() - 1), context).getChildren()) {
            RequiredArgumentBuilder<S, ?> argument = argument(child);
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                found.add(literal.getLiteral());
            } else if (argument.getSuggestionsProvider() != null) {
                found.addAll(argument.getSuggestionsProvider().getSuggestions(context, new SuggestionsBuilder()).join().list());
            }
        }
        return found.stream().filter(s -> s.toLowerCase().startsWith(last)).toList();
    }

    /** Follows the words down the tree, parsing arguments into the context, to the node of the last. */
    private ArgumentBuilder<S, ?> walk(List<String> words, CommandContext<S> context) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < words.size(); i++) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                RequiredArgumentBuilder<S, ?> argument = argument(child);
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().equals(words.get(i))) next = child;
                } else {
                    boolean greedy = argument.getType().isGreedy();
                    try {
                        context.putArgument(argument.getName(), argument.getType().parse(
                                greedy ? String.join(" ", words.subList(i, words.size())) : words.get(i)));
                        next = child;
                        if (greedy) i = words.size() - 1;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
                if (next != null) break;
            }
            if (next == null) {
                throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + words.get(i) + "'");
            }
            node = next;
        }
        return node;
    }

    /** The node as an argument node, or null for a literal. */
    @SuppressWarnings("unchecked")
    private RequiredArgumentBuilder<S, ?> argument(ArgumentBuilder<S, ?> node) {
        return node instanceof RequiredArgumentBuilder<?, ?> ? (RequiredArgumentBuilder<S, ?>) node : null;
    }
}
