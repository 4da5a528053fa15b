// Stand-in for Minecraft's class_7706 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_7706 {}
