// Stand-in for Minecraft's class_4071 (a full-screen overlay such as the loading screen); only what this project uses.
package net.minecraft;

public abstract class class_4071 {}
