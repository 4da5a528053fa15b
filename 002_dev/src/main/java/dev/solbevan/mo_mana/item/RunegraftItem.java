/*
 * An item bound to one school and tier. It hands them out as a Runegraft value and shows the
 * school with the tier's power as a percentage, then a usage hint.
 */
package dev.solbevan.mo_mana.item;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** A runegraft: clicked onto a staff in an inventory slot, it is cut into it (see StaffItem). */
public class RunegraftItem extends class_1792 {
    private final SpellSchool school;
    private final RunegraftTier tier;

    public RunegraftItem(SpellSchool school, RunegraftTier tier, class_1792.class_1793 settings) {
        super(settings);
        this.school = school;
        this.tier = tier;
    }

    /**
     * Each call builds a new value from the item's fixed school and tier.
     */
    public Runegraft asGraft() {
        return new Runegraft(school, tier);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Power comes from config at tooltip time and is shown as a whole percent: a power of 0.25
        // becomes round(25.0) = 25.
        tooltip.add(class_2561.method_43469("item.mo_mana.runegraft.power", school.displayName(),
                Math.round(tier.power() * 100)).method_27692(class_124.field_1078));
        tooltip.add(class_2561.method_43471("item.mo_mana.runegraft.hint").method_27692(class_124.field_1080));
    }
}
