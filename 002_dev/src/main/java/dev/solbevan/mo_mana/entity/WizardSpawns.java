package dev.solbevan.mo_mana.entity;

import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.rune.RuneKnowledgeManager;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

/**
 * Natural wizard spawning. Wizards seek out players who already know magic: every spawn interval,
 * each player knowing at least {@code wizard.spawnRequiresRunes} runes, with no wizard within
 * {@code wizard.spawnPlayerRadius}, has a {@code spawnWeight} in 100 chance of one appearing on the
 * ground some distance away. Never in the End; in the Nether only with {@code spawnInNether}.
 */
public final class WizardSpawns {
    /** Ticks between spawn attempts for each level. */
    private static final int INTERVAL_TICKS = 600;
    private static final double MIN_DISTANCE = 24.0;
    private static final int SEARCH_HEIGHT = 16;

    private WizardSpawns() {
    }

    public static void register() {
        TickEvent.SERVER_LEVEL_POST.register(WizardSpawns::tick);
    }

    private static void tick(class_3218 level) {
        MoManaConfig.Wizard cfg = MoManaConfig.get().wizard;
        if (!cfg.naturalSpawns || cfg.spawnWeight <= 0 || level.method_8510() % INTERVAL_TICKS != 0
                || class_1937.field_25181.equals(level.method_27983())
                || class_1937.field_25180.equals(level.method_27983()) && !cfg.spawnInNether) {
            return;
        }
        for (class_3222 player : level.method_18456()) {
            if (player.method_7325() || !player.method_5805()
                    || RuneKnowledgeManager.of(player).knownIds().size() < cfg.spawnRequiresRunes
                    || !level.method_8390(WizardEntity.class, player.method_5829().method_1014(cfg.spawnPlayerRadius),
                            WizardEntity::method_5805).isEmpty()
                    || level.field_9229.method_43048(100) >= cfg.spawnWeight) {
                continue;
            }
            trySpawn(level, player, cfg);
        }
    }

    private static void trySpawn(class_3218 level, class_3222 player, MoManaConfig.Wizard cfg) {
        double far = Math.max(MIN_DISTANCE, Math.min(cfg.spawnPlayerRadius, 48.0));
        double angle = level.field_9229.method_43058() * Math.PI * 2.0;
        double distance = MIN_DISTANCE + level.field_9229.method_43058() * (far - MIN_DISTANCE);
        class_2338 column = class_2338.method_49638(player.method_19538().method_1031(Math.cos(angle) * distance, 0.0,
                Math.sin(angle) * distance));
        class_2338 ground = standingSpot(level, column);
        if (ground == null) {
            return;
        }
        WizardEntity wizard = ModEntities.WIZARD.get().method_5883(level);
        if (wizard == null) {
            return;
        }
        wizard.method_5808(ground.method_10263() + 0.5, ground.method_10264(), ground.method_10260() + 0.5,
                level.field_9229.method_43057() * 360.0F, 0.0F);
        wizard.method_5943(level, level.method_8404(ground), class_3730.field_16459, null);
        level.method_8649(wizard);
    }

    /** The nearest air block above solid ground with air over it, searching up and down from {@code column}. */
    private static class_2338 standingSpot(class_3218 level, class_2338 column) {
        for (int i = 0; i <= SEARCH_HEIGHT * 2; i++) {
            int dy = (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2);
            class_2338 feet = column.method_10086(dy);
            if (level.method_8320(feet).method_26215() && level.method_8320(feet.method_10084()).method_26215()
                    && !level.method_8320(feet.method_10074()).method_26215()
                    && level.method_8320(feet.method_10074()).method_26227().method_15769()) {
                return feet;
            }
        }
        return null;
    }
}
