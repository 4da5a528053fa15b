// Stand-in for Minecraft's class_4604 (the view frustum used to cull entities); only what this project uses.
package net.minecraft;

public class class_4604 {
}
