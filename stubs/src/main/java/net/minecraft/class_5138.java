// Stand-in for Minecraft's class_5138 (access to the structures of a world while generating); only what this project uses.
package net.minecraft;

public class class_5138 {
}
