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

    /** The stacks the tab shows; Architectury's CreativeTabRegistry appends to it. */
    public Collection<class_1799> method_45414() {
        collect();
        return stacks;
    }

    private class_7914 collector;

    /** The stacks a tab's own collector lists, gathered the first time they are asked for. */
    private void collect() {
        if (collector != null) {
            class_7914 pending = collector;
            collector = null;
            pending.accept(new class_8128(), item -> stacks.add(new class_1799(item)));
        }
    }

    public static class class_7913 {
        private class_2561 title = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 collector;

        public class_7913 method_47321(class_2561 title) {
            this.title = title;
            return this;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(class_7914 collector) {
            this.collector = collector;
            return this;
        }

        public class_1761 method_47324() {
            class_1761 tab = new class_1761(title, icon);
            tab.collector = collector;
            return tab;
        }
    }

    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 context, class_7704 entries);
    }

    @FunctionalInterface
    public interface class_7704 {
        void method_45421(class_1935 item);
    }

    /** What the tab is shown for; nothing here. */
    public static final class class_8128 {
    }
}
