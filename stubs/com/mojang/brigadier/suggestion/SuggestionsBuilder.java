/* Working replacement for Brigadier (not served here): collects completions matching what was typed. */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    /**
     * Takes only the typed word, not Brigadier's whole input plus start offset.
     */
    public SuggestionsBuilder(String remaining) { this.remaining = remaining; }
    public String getRemainingLowerCase() { return remaining.toLowerCase(Locale.ROOT); }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(remaining)) result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(List.copyOf(result))); }
}
