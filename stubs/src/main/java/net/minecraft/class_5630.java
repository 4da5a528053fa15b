// Stand-in for Minecraft's class_5630 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_5630 {}
