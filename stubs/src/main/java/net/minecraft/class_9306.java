// Stand-in for Minecraft's class_9306 (the items a trader asks for in an offer); only what this project uses.
package net.minecraft;

public record class_9306(class_1935 item, int count) {
}
