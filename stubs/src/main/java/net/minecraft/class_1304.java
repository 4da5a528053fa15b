// Stand-in for Minecraft's class_1304 (an equipment slot); only what this project uses.
package net.minecraft;

public enum class_1304 {
    field_6173, // main hand
    field_6171, // off hand
    field_6166, // feet
    field_6172, // legs
    field_6174, // chest
    field_6169, // head
    field_48824; // body (of an animal)

    /** Whether this is one of the four humanoid armor slots. */
    public boolean method_46643() {
        return this == field_6166 || this == field_6172 || this == field_6174 || this == field_6169;
    }
}
