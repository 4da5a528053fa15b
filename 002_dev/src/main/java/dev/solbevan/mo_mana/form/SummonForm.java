package dev.solbevan.mo_mana.form;

import dev.solbevan.mo_mana.casting.SpellContext;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.entity.ConjuredEntity;
import dev.solbevan.mo_mana.entity.ModEntities;
import dev.solbevan.mo_mana.entity.SummonedEntity;
import dev.solbevan.mo_mana.entity.Summons;
import dev.solbevan.mo_mana.manipulation.ManaManipulation;
import dev.solbevan.mo_mana.runespell.RuneSpells;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Summon: conjures units of the rune's manipulation at the aimed point. More area brings more
 * units (scaling.baseSummonCount, capped by maxSummonCount), more duration keeps them longer
 * (scaling.baseSummonSeconds); a caster never keeps more than conjuration.maxSummonsPerPlayer,
 * the oldest being dismissed first.
 */
public class SummonForm extends SpellForm {
    /** Farthest point a summon may be conjured at; beyond it they appear before the caster. */
    private static final double MAX_REACH = 16.0;

    public SummonForm() {
        super("summon");
    }

    @Override
    public boolean cast(SpellContext ctx) {
        class_3218 world = ctx.world();
        MoManaConfig cfg = MoManaConfig.get();
        ManaManipulation manipulation = ctx.composition().manipulation();
        int cap = Math.max(1, cfg.conjuration.maxSummonsPerPlayer);
        int count = (int) Math.floor(Math.max(0.0, cfg.scaling.baseSummonCount) * ctx.area());
        count = Math.max(1, Math.min(Math.min(cfg.scaling.maxSummonCount, cap), count));
        int lifetime = (int) Math.max(20.0, cfg.scaling.baseSummonSeconds * 20.0 * ctx.magnitude().duration());
        UUID owner = ctx.caster().method_5667();
        makeRoom(world, owner, count, cap);

        class_243 at = summonPoint(ctx);
        for (int i = 0; i < count; i++) {
            double angle = i * Math.PI * 2.0 / count;
            double spread = count > 1 ? 1.2 : 0.0;
            ConjuredEntity unit = new ConjuredEntity(ModEntities.CONJURED.get(), world);
            unit.method_5808(at.field_1352 + Math.cos(angle) * spread, at.field_1351,
                    at.field_1350 + Math.sin(angle) * spread, ctx.caster().method_36454(), 0.0F);
            unit.conjureFrom(ctx.rune(), ctx.composition().tier(), ctx.power());
            ((SummonedEntity) unit).mo_mana$makeSummon(owner, manipulation.id(), lifetime);
            manipulation.decorateSummon(ctx, unit);
            world.method_8649(unit);
            SpellFx.burst(world, manipulation, unit.method_19538().method_1031(0, 0.5, 0), 0.8, 20);
        }
        SpellSounds.cast(world, at, manipulation, ctx.composition().tier());
        return true;
    }

    /** The aimed point when close enough, else two blocks before the caster; set on the ground below. */
    private static class_243 summonPoint(SpellContext ctx) {
        class_243 feet = ctx.caster().method_19538();
        class_243 at = ctx.targetPosition();
        if (at.method_1022(feet) > MAX_REACH) {
            class_243 flat = new class_243(ctx.direction().field_1352, 0.0, ctx.direction().field_1350);
            at = feet.method_1019(flat.method_1027() < 1.0E-6 ? class_243.field_1353 : flat.method_1029().method_1021(2.0));
        }
        class_243 ground = RuneSpells.groundBelow(ctx.world(), at, MoManaConfig.get().runeStrokes.maxDropToGround);
        return ground != null ? ground : at;
    }

    /** Dismisses the caster's oldest summons (least time left) until {@code incoming} more fit. */
    private static void makeRoom(class_3218 world, UUID owner, int incoming, int cap) {
        List<class_1308> present = new ArrayList<>(Summons.summonsOf(world, owner));
        present.sort(Comparator.comparingInt(mob -> ((SummonedEntity) mob).mo_mana$getRemainingTicks()));
        for (int i = 0; i < present.size() + incoming - cap && i < present.size(); i++) {
            ((SummonedEntity) present.get(i)).mo_mana$dismiss();
        }
    }
}
