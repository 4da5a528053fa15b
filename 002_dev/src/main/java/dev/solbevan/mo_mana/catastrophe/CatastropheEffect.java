package dev.solbevan.mo_mana.catastrophe;

import net.minecraft.class_2561;

/** One backlash a manipulation's table can pick. */
public interface CatastropheEffect {
    void apply(CatastropheContext context);

    /** What happened, told to the caster. */
    class_2561 description();
}
