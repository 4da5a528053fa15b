package dev.solbevan.mo_mana.item;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.mana.ManaAttributes;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_6880;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

/**
 * The attribute modifiers a held staff grants: {@code staves.staffPower} to its own school's spell
 * power, plus each runegraft's tier power to the graft's school. Empty when the staff's school has no
 * spell power attribute.
 */
public final class StaffPower {
    private StaffPower() {
    }

    public static class_9285 component(SpellSchool school, List<Runegraft> grafts) {
        if (ManaAttributes.spellPower(school) == null) {
            return class_9285.field_49326;
        }
        Map<SpellSchool, Double> bySchool = new EnumMap<>(SpellSchool.class);
        bySchool.put(school, StaffItem.staffPower());
        for (Runegraft graft : grafts) {
            bySchool.merge(graft.school(), graft.tier().power(), Double::sum);
        }
        class_9285.class_9286 builder = class_9285.method_57480();
        for (Map.Entry<SpellSchool, Double> entry : bySchool.entrySet()) {
            class_6880<class_1320> attribute = ManaAttributes.spellPower(entry.getKey());
            if (attribute != null && entry.getValue() != 0.0) {
                builder.method_57487(attribute, new class_1322(MoMana.id("staff." + entry.getKey().path()),
                        entry.getValue(), class_1322.class_1323.field_6328), class_9274.field_49217);
            }
        }
        return builder.method_57486();
    }
}
