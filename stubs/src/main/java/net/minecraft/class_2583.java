// Stand-in for Minecraft's class_2583 (a text style: formattings, colour and click event); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(List.of(), null, null);

    public final List<class_124> formats;
    public final class_2558 clickEvent;
    public final Integer color;

    private class_2583(List<class_124> formats, class_2558 clickEvent, Integer color) {
        this.formats = formats;
        this.clickEvent = clickEvent;
        this.color = color;
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(formats, clickEvent, color);
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(formats, clickEvent, rgb);
    }

    /**
     * Any formatting is appended, even reset or a colour, while the game's style clears itself or
     * sets the colour instead.
     */
    class_2583 with(class_124 formatting) {
        List<class_124> next = new ArrayList<>(formats);
        next.add(formatting);
        return new class_2583(List.copyOf(next), clickEvent, color);
    }
}
