package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.TestGame;
import dev.solbevan.mo_mana.casting.ServerCastingManager;
import dev.solbevan.mo_mana.client.hud.CastingOverlay;
import dev.solbevan.mo_mana.client.hud.ScreenShatter;
import dev.solbevan.mo_mana.ground.GroundEffects;
import dev.solbevan.mo_mana.item.Tattoos;
import dev.solbevan.mo_mana.mana.ManaManager;
import dev.solbevan.mo_mana.rune.RunePatternRegistry;
import dev.solbevan.mo_mana.rune.RunePoint;
import host.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_5498;

/** The player's hand in the job tests: draws a glyph on the open pad; and the reset after each test. */
public final class Play {
    /** GUI pixels per glyph unit: the pen starts at the pad's centre, 62 px from each edge. */
    private static final double SIZE = 60;

    private Play() {
    }

    public static List<RunePoint> glyph(String patternPath) {
        return RunePatternRegistry.get(MoMana.id(patternPath)).template();
    }

    /** Moves the mouse along the glyph with the button held, from where it stands (the pen follows its motion). */
    public static List<String> draw(List<RunePoint> glyph) throws Exception {
        Game game = TestGame.game();
        double scale = game.client.method_22683().method_4495();
        double x = game.client.field_1729.method_1603() / scale;
        double y = game.client.field_1729.method_1604() / scale;
        StringBuilder line = new StringBuilder("draw " + x + "," + y);
        for (int i = 1; i < glyph.size(); i++) {
            int steps = (int) Math.ceil(glyph.get(i - 1).distanceTo(glyph.get(i)) * SIZE / 5);
            for (int k = 1; k <= steps; k++) {
                RunePoint p = glyph.get(i - 1).lerp(glyph.get(i), (double) k / steps);
                line.append(' ').append(x + (p.x() - glyph.get(0).x()) * SIZE).append(',').append(y + (p.y() - glyph.get(0).y()) * SIZE);
            }
        }
        return game.run(line.toString());
    }

    /** Puts the player back as it started: starting runes only, no spell, tattoo, mob, screen or held item. */
    static void reset() throws Exception {
        Game game = TestGame.game();
        CastingOverlay.reset();
        ScreenShatter.clear();
        game.client.method_1507(null);
        game.client.field_1690.method_31043(class_5498.field_26664);
        ServerCastingManager.cancelComposition(game.serverPlayer);
        ServerCastingManager.clearPrepared(game.serverPlayer);
        ServerCastingManager.recall(game.serverPlayer).clear();
        game.run("/mo_mana runes lock @s all");
        game.run("/mo_mana infinite @s false");
        game.run("/mo_mana config reset");
        ManaManager.of(game.serverPlayer).setCurrentMana(ManaManager.of(game.serverPlayer).getMaxMana());
        Tattoos.of(game.serverPlayer).clear();
        GroundEffects.clear(game.serverWorld);
        GroundEffects.clear(game.clientWorld);
        game.serverPlayer.method_6033(game.serverPlayer.method_6063());
        game.serverPlayer.method_20803(0);
        for (class_1657 side : List.of(game.player, game.serverPlayer)) {
            side.method_5814(0.5, 64, 0.5);
            side.method_5660(false);
            side.method_5673(class_1304.field_6173, class_1799.field_8037);
        }
        List<class_1297> others = new ArrayList<>();
        game.serverWorld.method_18112().forEach(entity -> others.add(entity instanceof class_1657 ? null : entity));
        others.stream().filter(entity -> entity != null).forEach(class_1297::method_31472);
        game.run("tick 2");
    }
}
