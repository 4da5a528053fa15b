package dev.solbevan.mo_mana.item;

import net.minecraft.class_1792;

/**
 * The Tattoo of Rebirth. Using it opens the client's confirmation to remove every tattoo; the server
 * acts on it (see Annulment#wipe).
 */
public class RebirthItem extends class_1792 {
    public RebirthItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
