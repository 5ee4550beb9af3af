package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for brigadier's SuggestionsBuilder, written for this project: the word typed so far and what is offered for it. */
public final class SuggestionsBuilder {
    private final String remaining;
    private final List<String> suggestions = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public String getRemaining() {
        return remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        suggestions.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(List.copyOf(suggestions));
    }
}
