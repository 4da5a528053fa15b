// Stand-in for Minecraft's class_1259 (a boss bar: title, fill and colour); only what this project uses.
package net.minecraft;

public abstract class class_1259 {
    private class_2561 name;
    private float percent = 1.0f;
    private class_1260 color;

    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
    }

    public class_2561 method_5414() {
        return name;
    }

    public void method_5413(class_2561 name) {
        this.name = name;
    }

    public void method_5408(float percent) {
        this.percent = percent;
    }

    public void method_5416(class_1260 color) {
        this.color = color;
    }

    public enum class_1260 {
        field_5788, // pink
        field_5780, // blue
        field_5784, // red
        field_5785, // green
        field_5782, // yellow
        field_5783, // purple
        field_5786  // white
    }

    public enum class_1261 {
        field_5795 // progress
    }
}
