/*
 * A runegraft is a school paired with a tier. It has two encodings: a codec that saves both as
 * lower-case names and maps them back with upper-cased valueOf, and a packet codec that writes the
 * school ordinal, then the tier ordinal, and reads them in that order. On read, byId clamps the
 * tier id into range, so an out-of-range tier id falls to the nearest tier.
 */
package dev.solbevan.mo_mana.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** One runegraft cut into a staff: its school and tier. */
public record Runegraft(SpellSchool school, RunegraftTier tier) {
    /** Saved as the school's and the tier's lower-case names. */
    public static final Codec<Runegraft> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("school").forGetter(graft -> graft.school().path()),
            Codec.STRING.fieldOf("tier").forGetter(graft -> graft.tier().name().toLowerCase(Locale.ROOT))
    ).apply(instance, (school, tier) -> new Runegraft(SpellSchool.valueOf(school.toUpperCase(Locale.ROOT)),
            RunegraftTier.valueOf(tier.toUpperCase(Locale.ROOT)))));

    /** School and tier ordinals, in that order. */
    public static final class_9139<class_9129, Runegraft> PACKET_CODEC = class_9139.method_56438(
            (graft, buf) -> buf.method_10804(graft.school().ordinal()).method_10804(graft.tier().ordinal()),
            buf -> new Runegraft(SpellSchool.values()[buf.method_10816()], RunegraftTier.byId(buf.method_10816())));

    /**
     * The tier name picks the translation key, so GREATER gives runegraft.mo_mana.greater; the
     * school's display name is passed as its argument.
     */
    public class_2561 displayName() {
        return class_2561.method_43469("runegraft.mo_mana." + tier.name().toLowerCase(Locale.ROOT), school.displayName());
    }
}
