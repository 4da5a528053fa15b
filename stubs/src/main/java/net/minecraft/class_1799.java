// Stand-in for Minecraft's class_1799 (an item stack: an item and a count); only what this project uses.
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799();

    private final class_1792 item;
    private int count;

    private class_1799() {
        this.item = null;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public boolean method_31574(class_1792 other) {
        return item == other;
    }
}
