// Stand-in for Minecraft's class_124 (a text colour or formatting); only what this project uses.
package net.minecraft;

public enum class_124 {
    field_1065, // gold
    field_1080, // gray
    field_1063, // dark gray
    field_1060, // green
    field_1075, // aqua
    field_1061, // red
    field_1076, // light purple
    field_1054, // yellow
    field_1073, // underline
    field_1068, // white
    field_1062, // dark aqua
    field_1078, // blue
    field_1079  // dark red
}
