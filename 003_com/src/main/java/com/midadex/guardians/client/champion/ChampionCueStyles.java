package com.midadex.guardians.client.champion;

import com.midadex.guardians.boss.champion.ChampionAbilities;
import com.midadex.guardians.boss.champion.ChampionStyle;

import dev.solbevan.atlasvfx.cue.FxCueStyles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Registers the champion's cue styles with atlasvfx: {@code trial_guardians:champion_holy},
 * {@code champion_steel} and {@code champion_shadow}, each themed (effects and telegraph) in its
 * fighting style's colour.
 */
@Environment(EnvType.CLIENT)
public final class ChampionCueStyles {
    private ChampionCueStyles() {
    }

    public static void register() {
        for (ChampionStyle style : ChampionStyle.values()) {
            FxCueStyles.register(ChampionAbilities.cueStyle(style), FxCueStyles.style(style.colour()),
                    FxCueStyles.telegraph(style.colour()));
        }
    }
}
