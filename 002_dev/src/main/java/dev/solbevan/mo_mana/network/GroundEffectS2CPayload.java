/*
 * Ships a whole ground field from server to client. of snapshots a server GroundField with its age
 * at the given tick. The codec then sends it in a fixed order, with each cell paired to the
 * arrival at the same index. toField rebuilds a GroundField on the client, with its start moved
 * back by that age on the client's own clock.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * Server → client: a ground field, whole. {@code age} is how many ticks it had run when sent, so the
 * client places its start on its own clock.
 */
public record GroundEffectS2CPayload(GroundEffectType type, @Nullable CloudType cloud, class_243 center, double radius,
                                     class_2338 origin, List<SurfaceFlood.Cell> cells, List<Integer> arrivals,
                                     int age, int lifeTicks, int cloudTicks) implements class_8710 {
    public static final class_8710.class_9154<GroundEffectS2CPayload> ID = new class_8710.class_9154<>(MoMana.id("ground_effect"));

    /** Wire order: type, cloud (0 none, else ordinal + 1), center, radius, origin, cells with their arrivals, timings. */
    public static final class_9139<class_9129, GroundEffectS2CPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_10804(value.type().ordinal());
        // No cloud goes as 0 and any cloud as its ordinal plus one, so the first CloudType travels
        // as 1.
        buf.method_10804(value.cloud() == null ? 0 : value.cloud().ordinal() + 1);
        buf.method_52940(value.center().field_1352);
        buf.method_52940(value.center().field_1351);
        buf.method_52940(value.center().field_1350);
        buf.method_52940(value.radius());
        buf.method_53002(value.origin().method_10263());
        buf.method_53002(value.origin().method_10264());
        buf.method_53002(value.origin().method_10260());
        // The count comes first, then each cell's zigzagged offsets, surface Y offset and arrival.
        // arrivals must hold at least as many entries as cells.
        buf.method_10804(value.cells().size());
        for (int i = 0; i < value.cells().size(); i++) {
            SurfaceFlood.Cell cell = value.cells().get(i);
            buf.method_10804(zigzag(cell.dx()));
            buf.method_10804(zigzag(cell.dz()));
            buf.method_52941(cell.surfaceYOffset());
            buf.method_10804(value.arrivals().get(i));
        }
        buf.method_10804(value.age());
        buf.method_10804(value.lifeTicks());
        buf.method_10804(value.cloudTicks());
    }, buf -> {
        GroundEffectType[] types = GroundEffectType.values();
        // Ids are clamped into range instead of throwing: 99 becomes the last type and a negative
        // id the first.
        GroundEffectType type = types[Math.max(0, Math.min(types.length - 1, buf.method_10816()))];
        int cloudId = buf.method_10816();
        // Zero or below means no cloud, and ids past the end clamp to the last CloudType.
        CloudType cloud = cloudId <= 0 ? null : CloudType.values()[Math.min(cloudId, CloudType.values().length) - 1];
        class_243 center = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
        double radius = buf.readDouble();
        class_2338 origin = new class_2338(buf.readInt(), buf.readInt(), buf.readInt());
        int n = buf.method_10816();
        List<SurfaceFlood.Cell> cells = new ArrayList<>(n);
        List<Integer> arrivals = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Constructor arguments evaluate left to right, so dx, dz and the surface offset are
            // read in the order they were written.
            cells.add(new SurfaceFlood.Cell(unzigzag(buf.method_10816()), unzigzag(buf.method_10816()), buf.readFloat()));
            arrivals.add(buf.method_10816());
        }
        return new GroundEffectS2CPayload(type, cloud, center, radius, origin, cells, arrivals,
                buf.method_10816(), buf.method_10816(), buf.method_10816());
    });

    /** The field as it stands at {@code now}. */
    public static GroundEffectS2CPayload of(GroundField field, long now) {
        // Age never goes below 0, so a start tick later than now reads as just started.
        return new GroundEffectS2CPayload(field.type(), field.cloud(), field.center(), field.radius(), field.origin(),
                field.cells(), field.arrivals(), (int) Math.max(0, now - field.startTick()), field.lifeTicks(), field.cloudTicks());
    }

    /** The client's copy, started {@code age} ticks before {@code gameTime}. */
    public GroundField toField(long gameTime) {
        // For example, a field that started at server tick 940 and was sent at 1000 has age 60. A
        // client at gameTime 5000 then gets a start of 4940.
        return new GroundField(type, cloud, center, radius, origin, cells, arrivals, gameTime - age, lifeTicks, cloudTicks, null);
    }

    private static int zigzag(int n) {
        // Folds the sign into bit 0 so small negatives stay short as var-ints: 3 becomes 6 and -3
        // becomes 5.
        return (n << 1) ^ (n >> 31);
    }

    private static int unzigzag(int n) {
        // Reverses zigzag: 5 gives 2 ^ -1 = -3, and 6 gives 3.
        return (n >>> 1) ^ -(n & 1);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
