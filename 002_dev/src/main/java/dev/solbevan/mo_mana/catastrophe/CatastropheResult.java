package dev.solbevan.mo_mana.catastrophe;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/** What a cast's catastrophe roll came to. */
public record CatastropheResult(boolean occurred, double chance, double roll, double strength,
                                @Nullable class_2561 description) {

    /** Nothing struck at the given chance. */
    public static CatastropheResult safe(double chance) {
        return new CatastropheResult(false, chance, 1.0, 0.0, null);
    }
}
