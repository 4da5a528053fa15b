/*
 * Defines two atlas references, particle and block, each pairing an index and a name with a
 * texture id and resolving the live atlas for that id on demand. The private constructor limits
 * instances to these two constants.
 */
package dev.solbevan.atlasvfx;

import java.util.List;

import net.minecraft.class_1044;
import net.minecraft.class_1059;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Texture atlas identifier for the particle and block atlases.
 */
public final class AtlasRef {
    public static final AtlasRef PARTICLE = new AtlasRef(0, "particle", class_1059.field_17898);
    public static final AtlasRef BLOCK = new AtlasRef(1, "block", class_1059.field_5275);

    /**
     * The list order matches each index, so values().get(ref.index()) returns ref itself.
     */
    private static final List<AtlasRef> VALUES = List.of(PARTICLE, BLOCK);

    private final int index;
    private final String name;
    private final class_2960 texture;

    private AtlasRef(int index, String name, class_2960 texture) {
        this.index = index;
        this.name = name;
        this.texture = texture;
    }

    public static List<AtlasRef> values() {
        return VALUES;
    }

    public int index() {
        return index;
    }

    public String name() {
        return name;
    }

    public class_2960 texture() {
        return texture;
    }

    @Nullable
    public class_1059 loaded() {
        // Resolved on every call and never stored, so it follows whatever the client holds right
        // now.
        class_1044 loaded = class_310.method_1551().method_1531().method_4619(texture);
        // Null when the lookup yields nothing or a texture of a different type.
        return loaded instanceof class_1059 atlas ? atlas : null;
    }

    @Override
    public String toString() {
        return "AtlasRef[" + name + "]";
    }
}
