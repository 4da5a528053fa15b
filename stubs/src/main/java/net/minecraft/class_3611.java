// Stand-in for Minecraft's class_3611 (a fluid kind); only what this project uses.
package net.minecraft;

public class class_3611 {
}
