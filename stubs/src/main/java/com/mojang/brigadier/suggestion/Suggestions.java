// Stand-in for Brigadier's Suggestions (a finished list of completions); only what this project uses.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
