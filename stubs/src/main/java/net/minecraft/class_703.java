// Stand-in for Minecraft's class_703 (a client particle); only what this project uses.
package net.minecraft;

public abstract class class_703 {
}
