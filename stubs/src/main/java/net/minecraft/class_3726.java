// Stand-in for Minecraft's class_3726 (TODO: what it is); only what this project uses.
package net.minecraft;

public class class_3726 {}
