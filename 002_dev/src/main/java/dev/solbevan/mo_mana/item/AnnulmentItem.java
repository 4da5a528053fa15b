package dev.solbevan.mo_mana.item;

import net.minecraft.class_1792;

/**
 * The Tattoo of Annulment. Using it opens the client's choice of one tattoo to remove; the server acts
 * on the choice (see Annulment#handle).
 */
public class AnnulmentItem extends class_1792 {
    public AnnulmentItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
