package dev.solbevan.mo_mana.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The armor and toughness values carried by a woven armor piece, with the {@code donor} item id, and the codecs used
 * to save and sync them.
 */
public record WovenArmor(double armor, double toughness, class_2960 donor) {
    /**
     * The field names are the saved keys, so renaming them would stop existing saved values from
     * loading.
     */
    public static final Codec<WovenArmor> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.DOUBLE.fieldOf("armor").forGetter(WovenArmor::armor),
                    Codec.DOUBLE.fieldOf("toughness").forGetter(WovenArmor::toughness),
                    class_2960.field_25139.fieldOf("donor").forGetter(WovenArmor::donor)
            ).apply(instance, WovenArmor::new));

    /**
     * The network order is armor, toughness, donor, and it must match on both ends.
     */
    public static final class_9139<class_9129, WovenArmor>
            PACKET_CODEC = class_9139.method_56436(
                    class_9135.field_48553, WovenArmor::armor,
                    class_9135.field_48553, WovenArmor::toughness,
                    class_2960.field_48267, WovenArmor::donor,
                    WovenArmor::new);
}
