// Stand-in for Minecraft's class_9801 (a built vertex buffer ready to draw); only what this project uses.
package net.minecraft;

public record class_9801(int vertexCount) {
}
