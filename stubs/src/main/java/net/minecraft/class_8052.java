// Stand-in for Minecraft's class_8052 (a smithing template item and the texts and slot icons it shows); only what this project uses.
package net.minecraft;

import java.util.List;

public class class_8052 extends class_1792 {
    public class_8052(class_2561 appliesTo, class_2561 ingredients, class_2561 title, class_2561 baseSlotDescription,
            class_2561 additionsSlotDescription, List<class_2960> baseSlotTextures, List<class_2960> additionsSlotTextures) {
        super(new class_1792.class_1793());
    }
}
