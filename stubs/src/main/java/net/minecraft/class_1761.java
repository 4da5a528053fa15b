// Stand-in for Minecraft's class_1761 (a creative inventory tab: title, icon and the stacks it shows); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 title;
    private final Supplier<class_1799> icon;
    private final List<class_1799> stacks = new ArrayList<>();

    public class_1761(class_2561 title, Supplier<class_1799> icon) {
        this.title = title;
        this.icon = icon;
    }

    public class_2561 method_7737() {
        return title;
    }

    public class_1799 method_7747() {
        return icon.get();
    }

    /** The stacks the tab shows; Architectury's CreativeTabRegistry appends to it. */
    public Collection<class_1799> method_45414() {
        return stacks;
    }
}
