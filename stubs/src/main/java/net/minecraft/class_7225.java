// Stand-in for Minecraft's class_7225 (registry lookups); only what this project uses.
package net.minecraft;

public interface class_7225 {
    public interface class_7874 {
    }

    /** A registry's entries, looked up by id (a registry is its own lookup here). */
    public interface class_7226<T> {
    }
}
