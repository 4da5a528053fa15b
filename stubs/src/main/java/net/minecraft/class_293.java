// Stand-in for Minecraft's class_293 (a vertex format: the elements of a vertex); only what this project uses.
package net.minecraft;

import java.util.List;

public class class_293 {
    private final List<String> elements;

    public class_293(String... elements) {
        this.elements = List.of(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat" + elements;
    }

    // DrawMode
    public enum class_5596 {
        field_27382, // quads
        field_27379  // triangles
    }
}
