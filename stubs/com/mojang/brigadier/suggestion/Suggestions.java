/* Working replacement for Brigadier (not served here): the completions offered for a partial input. */
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
