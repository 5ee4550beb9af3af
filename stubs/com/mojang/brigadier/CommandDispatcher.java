package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for brigadier's CommandDispatcher, written for this project. A typed line is walked word
 * by word through the registered trees; a node whose requirement refuses the source is as if absent.
 */
public final class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs the command of the node that the last word reaches, with the arguments parsed on the way. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        for (String word : input.trim().split(" +")) {
            node = child(node, word, source, arguments);
        }
        if (node.getCommand() == null) {
            List<String> expected = new ArrayList<>();
            for (ArgumentBuilder<S, ?> child : usable(node, source)) {
                expected.add(argument(child) != null ? "<" + argument(child).getName() + ">" : name(child));
            }
            throw new CommandSyntaxException("Incomplete command, expected: " + String.join(", ", expected));
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The completions of the last word of a partial line, sorted; none where an earlier word fails. */
    public List<String> complete(String input, S source) {
        String[] words = input.split(" ", -1);
        String last = words[words.length - 1];
        Map<String, Object> arguments = new HashMap<>();
        List<String> result = new ArrayList<>();
        try {
            ArgumentBuilder<S, ?> node = root;
            for (int index = 0; index < words.length - 1; index++) {
                node = child(node, words[index], source, arguments);
            }
            for (ArgumentBuilder<S, ?> child : usable(node, source)) {
                RequiredArgumentBuilder<S, ?> argument = argument(child);
                if (argument != null) {
                    if (argument.getSuggestionsProvider() != null) {
                        result.addAll(argument.getSuggestionsProvider()
                                .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(last)).getList());
                    }
                } else if (name(child).startsWith(last)) {
                    result.add(name(child));
                }
            }
        } catch (CommandSyntaxException ignored) {
            return List.of();
        }
        result.sort(null);
        return result;
    }

    /**
     * This stub returns the first usable child, in registration order, that accepts the word and
     * never backtracks, so an argument added before a literal takes that literal's word; brigadier
     * tries every candidate branch and prefers a matching literal.
     */
    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        CommandSyntaxException refused = null;
        for (ArgumentBuilder<S, ?> child : usable(node, source)) {
            RequiredArgumentBuilder<S, ?> argument = argument(child);
            if (argument != null) {
                try {
                    arguments.put(argument.getName(), argument.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException exception) {
                    refused = exception;
                }
            } else if (name(child).equals(word)) {
                return child;
            }
        }
        throw refused != null ? refused : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }

    private List<ArgumentBuilder<S, ?>> usable(ArgumentBuilder<S, ?> node, S source) {
        return node.getArguments().stream().filter(child -> child.getRequirement().test(source)).toList();
    }

    @SuppressWarnings("unchecked")
    private static <S> RequiredArgumentBuilder<S, ?> argument(ArgumentBuilder<S, ?> node) {
        return node instanceof RequiredArgumentBuilder<?, ?> ? (RequiredArgumentBuilder<S, ?>) node : null;
    }

    private static String name(ArgumentBuilder<?, ?> node) {
        return ((LiteralArgumentBuilder<?>) node).getLiteral();
    }
}
