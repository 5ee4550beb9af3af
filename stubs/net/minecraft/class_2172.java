package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.stream.Stream;

/** Stand-in for Minecraft's CommandSource (class_2172), written for this project. */
public interface class_2172 {
    /** Offers the candidates that start with what was typed, ignoring case. */
    static Suggestions method_9264(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        candidates.filter(candidate -> candidate.toLowerCase(Locale.ROOT).startsWith(typed)).forEach(builder::suggest);
        return builder.build();
    }
}
