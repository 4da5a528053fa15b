package com.midadex.guardians.boss.champion.combat;

import net.minecraft.class_2394;
import net.minecraft.class_2398;

/**
 * The server-side particles of a strike: {@code perTick} particles sampled on the hit volume, each
 * moving along the swing at {@code speed} with {@code scatter} of random drift.
 */
public record SlashVisual(int perTick, class_2394 particle, double speed, double scatter) {
    /** The sweep-attack streaks of a broad swing. */
    public static final SlashVisual SWEEP = new SlashVisual(3, class_2398.field_11227, 0.05, 0.02);
    /** Sparks of a narrow, quick blade. */
    public static final SlashVisual SPARKS = new SlashVisual(6, class_2398.field_11205, 0.25, 0.08);
}
