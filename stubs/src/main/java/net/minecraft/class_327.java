// Stand-in for Minecraft's class_327 (the text renderer; every glyph counts 6 pixels wide); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Every character counts 6 pixels, unlike Minecraft's per-glyph widths, and wrapping breaks only
 * at spaces.
 */
public class class_327 {
    public final int field_2000 = 9;

    public int method_27525(class_2561 text) {
        return text.getString().length() * 6;
    }

    public record Line(String text) implements class_5481 {}

    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && (line.length() + 1 + word.length()) * 6 > width) {
                lines.add(new Line(line.toString()));
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        if (!line.isEmpty()) {
            lines.add(new Line(line.toString()));
        }
        return lines;
    }
}
