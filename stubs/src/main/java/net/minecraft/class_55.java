// Stand-in for Minecraft's class_55 (a loot pool: rolls, conditions and the entries it picks from); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_55 {
    private class_55() {
    }

    public static class_56 method_347() {
        return new class_56();
    }

    public static class class_56 {
        private class_5662 rolls = class_5662.method_32448(1.0f);
        private final List<class_219> conditions = new ArrayList<>();
        private final List<class_77> entries = new ArrayList<>();

        public class_56 method_352(class_5662 rolls) {
            this.rolls = rolls;
            return this;
        }

        public class_56 method_356(class_219 condition) {
            conditions.add(condition);
            return this;
        }

        public class_56 method_351(class_77 entry) {
            entries.add(entry);
            return this;
        }
    }
}
