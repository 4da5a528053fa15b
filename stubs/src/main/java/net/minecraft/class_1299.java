// Stand-in for Minecraft's class_1299 (an entity type: name and size); only what this project uses.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 =
            new class_1299<>(class_2561.method_43471("entity.minecraft.player"), 0.6f, 1.8f, 1.62f);
    public static final class_1299<class_1667> field_6122 = class_1300.<class_1667>method_5903(class_1667::new, class_1311.field_17715)
            .method_17687(0.5f, 0.5f).method_5905("minecraft:arrow");
    public static final class_1299<class_1308> field_6093 = class_1300.<class_1308>method_5903(class_1308::new, class_1311.field_6294)
            .method_17687(0.9f, 0.9f).method_5905("minecraft:pig");
    public static final class_1299<class_1308> field_6115 = class_1300.<class_1308>method_5903(class_1308::new, class_1311.field_6294)
            .method_17687(0.9f, 1.3f).method_5905("minecraft:sheep");
    public static final class_1299<class_1308> field_30052 = class_1300.<class_1308>method_5903(class_1308::new, class_1311.field_6294)
            .method_17687(0.9f, 1.3f).method_5905("minecraft:goat");
    public static final class_1299<class_1540> field_6089 = class_1300.<class_1540>method_5903(class_1540::new, class_1311.field_17715)
            .method_17687(0.98f, 0.98f).method_5905("minecraft:falling_block");

    public static final class_1299<class_1542> field_6052 = class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715)
            .method_17687(0.25f, 0.25f).method_5905("minecraft:item");

    private final class_2561 name;
    private final float width, height, eyeHeight;
    private final class_4049<T> factory;
    private final boolean fireImmune;
    private String untranslatedName;

    public class_1299(class_2561 name, float width, float height, float eyeHeight) {
        this(name, width, height, eyeHeight, null, false);
    }

    private class_1299(class_2561 name, float width, float height, float eyeHeight, class_4049<T> factory, boolean fireImmune) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.factory = factory;
        this.fireImmune = fireImmune;
    }

    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.method_18384(this, world);
    }

    public boolean method_19946() {
        return fireImmune;
    }

    /** The last part of the type's id, e.g. "minotaur". */
    public String method_35050() {
        return untranslatedName;
    }

    public class_2561 method_5897() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id != null ? class_2561.method_43471("entity." + id.method_12836() + "." + id.method_12832()) : name;
    }

    public float method_17685() {
        return width;
    }

    public float method_17686() {
        return height;
    }

    public float method_18386() {
        return eyeHeight;
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T method_18384(class_1299<T> type, class_1937 world);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6f, height = 1.8f, eyeHeight = -1.0f;
        private boolean fireImmune;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        /**
         * The spawn group is ignored and the built type keeps none, whereas Minecraft's builder
         * stores it as the type's spawn group.
         */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_55687(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public class_1300<T> method_19947() {
            this.fireImmune = true;
            return this;
        }

        /** Tracking range and interval: every player follows every entity here, so both are ignored. */
        public class_1300<T> method_27299(int chunks) {
            return this;
        }

        public class_1300<T> method_27300(int ticks) {
            return this;
        }

        public class_1299<T> method_5905(String id) {
            class_1299<T> type = new class_1299<>(class_2561.method_43471("entity." + id.replace(':', '.')), width, height,
                    eyeHeight >= 0.0f ? eyeHeight : height * 0.85f, factory, fireImmune);
            type.untranslatedName = id.substring(id.indexOf(':') + 1);
            return type;
        }
    }

    /** Whether the type is in the tag (by its registry id). */
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id != null && tag.contains(id);
    }
}
