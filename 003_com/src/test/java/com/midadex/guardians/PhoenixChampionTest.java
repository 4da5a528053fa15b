package com.midadex.guardians;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.guardians.boss.champion.ChampionAnimations;
import com.midadex.guardians.boss.champion.ChampionEntity;
import com.midadex.guardians.boss.champion.ChampionKnifeEntity;
import com.midadex.guardians.boss.champion.ChampionStyle;
import com.midadex.guardians.boss.champion.brain.style.RogueStyle;
import com.midadex.guardians.boss.champion.brain.style.TemplarStyle;
import com.midadex.guardians.boss.champion.combat.geometry.AttackFrame;
import com.midadex.guardians.boss.champion.combat.geometry.AttackGeometry;
import com.midadex.guardians.boss.champion.combat.geometry.AttackVolume;
import com.midadex.guardians.boss.phoenix.BirdStation;
import com.midadex.guardians.boss.phoenix.PhoenixBirdEntity;
import com.midadex.guardians.boss.phoenix.PhoenixDeployGoal;
import com.midadex.guardians.boss.phoenix.PhoenixEntity;
import com.midadex.guardians.client.animation.ChampionAnimator;
import com.midadex.guardians.client.animation.PhoenixAnimator;
import com.midadex.guardians.registry.ModEntities;
import dev.solbevan.atlasvfx.FxWorld;
import host.Game;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.DoubleSummaryStatistics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import mod.azure.azurelib.common.animation.AzAnimator;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Phoenix and the Champion fight the player through the host; the rules their fights rest on. */
class PhoenixChampionTest {
    private final Set<String> seen = new TreeSet<>();
    /** The atlasvfx shapes already noted in seen. */
    private final Set<Object> started = new HashSet<>();
    private Game game;
    private class_3218 world;
    private int ticks;

    @BeforeEach
    void start() throws Exception {
        game = TestGame.game();
        world = game.serverWorld;
        put(0.5, 0.5);
    }

    @AfterEach
    void clear() throws Exception {
        TestGame.clear();
    }

    @Test
    void thePhoenixHoversOrbitsRushesSweepsAndReleasesBirdsThatStationBreatheFlameAndDive() {
        assertTrue(game.run("summon trial_guardians:phoenix 0.5 64 8.5").contains("[boss bar] [Phoenix]"));
        PhoenixEntity phoenix = all(PhoenixEntity.class).get(0);
        Set<Long> sides = new TreeSet<>();
        DoubleSummaryStatistics height = new DoubleSummaryStatistics(), standoff = new DoubleSummaryStatistics();
        // Until the flock, spent, has dived and burst.
        until(600, () -> seen.contains("DIVE") && all(PhoenixBirdEntity.class).isEmpty(), () -> {
            seen.add(anim(new PhoenixAnimator(), phoenix, "base"));
            double dx = phoenix.method_23317() - 0.5, dz = phoenix.method_23321() - 0.5;
            height.accept(ticks > 20 ? phoenix.method_23318() - 64 : 1.7);
            standoff.accept(ticks > 300 ? Math.hypot(dx, dz) : 0);
            if (ticks > 300) {
                sides.add(Math.round(Math.atan2(dz, dx) / (Math.PI / 4)));
            }
            all(PhoenixBirdEntity.class).forEach(bird -> seen.add(twin(bird).getState().name()));
            seen.add(game.serverPlayer.method_20802() > 0 ? "player on fire" : "");
        });
        assertTrue(seen.containsAll(List.of("animation.phoenix.charge", "animation.phoenix.dash", "animation.phoenix.melee_1",
                "animation.phoenix.melee_2", "animation.phoenix.melee_3", "animation.phoenix.melee_4", "STATION", "BREATH", "DIVE",
                "player on fire", "hurt 12.8")), "the furnace rush hits for 1.6 × 8 " + seen);
        assertTrue(height.getMin() > 1.3 && height.getMax() < 2.2, "hovers about 1.7 above the ground");
        assertTrue(standoff.getMax() < 5 && sides.size() >= 3, "orbits at a standoff " + sides + standoff);
        // Another guardian cannot hurt it or its birds; when it dies, its new flock goes with it.
        var guardian = world.method_48963().method_48812(ModEntities.CHAMPION.method_5883(world));
        assertFalse(phoenix.method_5643(guardian, 10));
        phoenix.triggerCooldown(PhoenixDeployGoal.ABILITY_ID, 0);
        put(0.5, -9.5);
        until(80, () -> all(PhoenixBirdEntity.class).size() > 1, null);
        assertFalse(all(PhoenixBirdEntity.class).get(0).method_5643(guardian, 5));
        phoenix.method_5643(attack(), 1000);
        assertTrue(game.run("tick").contains("[boss bar] []"));
        assertEquals(List.of(), all(PhoenixBirdEntity.class));
        game.clientWorld.method_18112().forEach(e -> assertFalse(e instanceof PhoenixBirdEntity));
    }

    @Test
    void theChampionSwitchesStylesRunsTheirActionsBracesDodgesAndMakesALastStand() {
        game.run("summon trial_guardians:chimera 0.5 64 8.5");
        ChampionEntity champion = all(ChampionEntity.class).get(0);
        Runnable watch = () -> {
            seen.add(anim(new ChampionAnimator(), champion, ChampionAnimations.BASE));
            game.clientWorld.method_18112().forEach(e -> seen.add(e instanceof ChampionKnifeEntity ? "knife" : ""));
            effects(champion);
            champion.method_6033(champion.method_6063());
        };
        // Templar: Divine Fall on the distant player, a telegraph and then the falling blast.
        until(200, () -> seen.contains("Telegraph TEMPLAR"), watch);
        until(45, () -> seen.contains("Blast TEMPLAR"), watch);
        // Up close it cleaves; the swing reaches the client as a slash drawn after the entities, in their translucent layer.
        until(80, () -> game.lastFrame.getOrDefault("entity_translucent", 0) > 1000, watch);
        assertTrue(seen.containsAll(List.of("hurt 9.0", "animation.v2.templar.advance")), "cleave: 1.0 × 9 " + seen);
        // Pressed up close it turns Warrior (weapon, stance, a pulse); hit, it braces and pounds.
        until(300, () -> champion.getStyle() == ChampionStyle.WARRIOR, () -> engage(champion, watch, true));
        until(3, () -> seen.contains("Pulse WARRIOR"), watch);
        assertEquals(ChampionStyle.WARRIOR.weapon(), twin(champion).method_6047().method_7909());
        assertEquals("animation.v2.jugg.stance", anim(new ChampionAnimator(), champion, ChampionAnimations.DASH));
        until(60, () -> champion.brain.isBracing(), () -> engage(champion, watch, true));
        until(10, null, watch);
        float taken = champion.method_6032();
        hit(champion);
        taken -= champion.method_6032();
        assertTrue(taken > 0 && taken < 0.5, "braced: half of the click's 1, less armour 8: " + taken);
        until(200, () -> seen.contains("Nova WARRIOR"), () -> engage(champion, watch, true));
        // Left alone, then shot at from 6.5 blocks, it turns Rogue: knives (1.2 × 9) and a dodge of a heavy hit (dealt
        // by hand: the left click hits for 1).
        until(70, null, watch);
        until(400, () -> champion.getStyle() == ChampionStyle.ROGUE, () -> engage(champion, watch, false));
        until(3, () -> seen.contains("Pulse ROGUE"), watch);
        seen.remove("hurt 10.8");
        boolean[] dodged = {false};
        until(200, () -> dodged[0] && seen.containsAll(List.of("knife", "hurt 10.8")), () -> {
            engage(champion, watch, false);
            if (ticks % 4 == 0 && champion.getStyle() == ChampionStyle.ROGUE && !champion.brain.actions.isBusy()) {
                dodged[0] |= !champion.method_5643(attack(), 6) && champion.brain.cooldowns.remaining("rogue_dodge") > 0;
            }
        });
        // Below a fifth of its health: the last stand, as Warrior.
        seen.remove("Pulse WARRIOR");
        champion.method_6033(champion.method_6063() * 0.19f);
        until(5, () -> champion.getStyle() == ChampionStyle.WARRIOR && seen.contains("Pulse WARRIOR"), () -> effects(champion));
    }

    @Test
    void theChampionHitByThePlayerSeesARaisedShield() {
        game.run("summon trial_guardians:chimera 0.5 64 3.5");
        ChampionEntity champion = all(ChampionEntity.class).get(0);
        // Left-clicked, it turns on the player; held up with the use key, the shield blocks, and it reads that as the player's defence.
        hit(champion);
        game.run("give minecraft:shield");
        game.run("use 10");
        assertTrue(champion.brain.active().stimulus.timeSincePlayerUsedDefensive < 5);
    }

    @Test
    void theBrainScoresStylesHoldsThemKeepsTheLastStandAndItsStylesEvadeAndParry() {
        // A far target favours the Templar (it invokes), a swinging close one the Warrior, a shooter the Rogue.
        ChampionEntity far = champion(9), close = champion(3), shot = champion(6.5);
        brain(far, 1, null);
        assertEquals(TemplarStyle.Combat.INVOKE, far.brain.active().getCurrentCombatState());
        brain(close, 80, ChampionStyle.WARRIOR);
        shot.method_5643(world.method_48963().arrow(game.serverPlayer, game.serverPlayer), 3);
        brain(shot, 80, ChampionStyle.ROGUE);
        assertEquals(List.of(ChampionStyle.TEMPLAR, ChampionStyle.WARRIOR, ChampionStyle.ROGUE),
                List.of(far.brain.style(), close.brain.style(), shot.brain.style()));
        // Hit up close, the Rogue evades.
        shot.method_5808(0.5, 64, 3.5, 180, 0);
        shot.method_5643(attack(), 4);
        brain(shot, 2, null);
        assertEquals(RogueStyle.Combat.EVADE, shot.brain.active().getCurrentCombatState());
        // A style holds for 160 ticks; the last stand holds for good.
        close.method_5808(0.5, 64, 9.5, 180, 0);
        brain(close, 150, null);
        assertEquals(ChampionStyle.WARRIOR, close.brain.style());
        brain(close, 40, null);
        assertEquals(ChampionStyle.TEMPLAR, close.brain.style());
        shot.method_6033(shot.method_6063() * 0.2f);
        shot.method_5643(world.method_48963().arrow(game.serverPlayer, game.serverPlayer), 3);
        brain(shot, 200, null);
        assertEquals(ChampionStyle.WARRIOR, shot.brain.style());
        // The guarded Templar parries a close hit: it strikes back.
        ChampionEntity templar = champion(3);
        game.run("tick 20");
        for (int hit = 6; hit < 20 && game.serverPlayer.method_6032() == 20; hit++) {
            templar.method_5643(attack(), hit);
        }
        assertTrue(game.serverPlayer.method_6032() < 20, "parried");
    }

    @Test
    void birdsStationOnTheFarSideOfTheTargetApartAtHoverHeight() {
        PhoenixEntity owner = ModEntities.PHOENIX.method_5883(world);
        owner.method_5808(0.5, 65.7, 10.5, 0, 0);
        world.method_8649(owner);
        List<PhoenixBirdEntity> flock = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PhoenixBirdEntity bird = new PhoenixBirdEntity(ModEntities.PHOENIX_BIRD, world);
            bird.method_5808(i, 67, 8.5, 0, 0);
            bird.setOwnerUuid(owner.method_5667());
            world.method_8649(bird);
            flock.add(bird);
            bird.setStation(BirdStation.choose(world, bird, game.serverPlayer, flock));
        }
        for (PhoenixBirdEntity bird : flock) {
            class_243 at = bird.getStation();
            double off = Math.hypot(at.field_1352 - 0.5, at.field_1350 - 0.5);
            assertTrue(off > 5.99 && off < 9.51 && at.field_1350 < 0.5 && at.field_1351 == 64 + 3.4, at.toString());
            flock.forEach(other -> assertTrue(other == bird || other.getStation().method_1022(at) >= 4));
        }
    }

    @Test
    void aSwingHitsWhatItsFanHoldsInTheOrderItSweeps() {
        AttackFrame south = new AttackFrame(new class_243(0, 1, 0), 0, 0, 0, false, 1);
        AttackFrame backhand = new AttackFrame(south.origin(), 0, 0, 0, true, 1), north = new AttackFrame(south.origin(), 180, 0, 0, false, 1);
        AttackVolume slice = AttackVolume.slice(3.6f, 70, 1.2f), chop = AttackVolume.chop(3.2f, 40, 1.0f);
        // In front within reach, not beyond it, behind it or over the flat fan; a chop comes down from above, not from the side.
        assertEquals(List.of(true, false, false, false, true, false), List.of(hits(slice, south, 0, 1, 0, 1, 2.5),
                hits(slice, south, 0, 1, 0, 1, 5), hits(slice, south, 0, 1, 0, 1, -2.5), hits(slice, south, 0, 1, 0, 3.5, 2),
                hits(chop, south, 0, 1, 0, 3.5, 1.5), hits(chop, south, 0, 1, 2.5, 1, 1.5)));
        // The sweep starts at one edge, at the other when mirrored.
        assertEquals(List.of(true, false, true), List.of(hits(slice, south, 0, 0.2f, 2.6, 1, 1.4),
                hits(slice, south, 0.8f, 1, 2.6, 1, 1.4), hits(slice, backhand, 0.8f, 1, 2.6, 1, 1.4)));
        // The frame one tick earlier counts too, and the bounds hold the whole fan.
        assertFalse(hits(slice, north, 0, 1, 0, 1, 2.5));
        assertTrue(AttackGeometry.hits(slice, north, 0, 1, box(0, 1, 2.5), south));
        assertTrue(AttackGeometry.bounds(slice, south, null).method_1006(AttackGeometry.point(slice, south, 0.5f, 1)));
    }

    /** Ticks until the check holds (it must within max ticks; no check: max ticks), running each after every tick; the player is healed and keeps its ground. */
    private void until(int max, BooleanSupplier check, Runnable each) {
        for (int i = 0; i < max; i++, ticks++) {
            game.run("tick");
            seen.add("hurt " + Math.round((20 - game.serverPlayer.method_6032()) * 10) / 10f);
            put(game.serverPlayer.method_23317(), game.serverPlayer.method_23321());
            if (each != null) {
                each.run();
            }
            if (check != null && check.getAsBoolean()) {
                return;
            }
        }
        assertNull(check, "not within " + max + " ticks");
    }

    /** The player left-clicks the champion up close every tenth tick, or keeps 6.5 blocks off and shoots every fifteenth. */
    private void engage(ChampionEntity champion, Runnable watch, boolean close) {
        watch.run();
        if (close && ticks % 10 == 0) {
            hit(champion);
        } else if (!close) {
            class_243 away = game.serverPlayer.method_19538().method_1020(champion.method_19538()).method_18805(1, 0, 1).method_1029();
            put(champion.method_23317() + away.field_1352 * 6.5, champion.method_23321() + away.field_1350 * 6.5);
            if (ticks % 15 == 0) {
                champion.method_5643(world.method_48963().arrow(game.serverPlayer, game.serverPlayer), 3);
            }
        }
    }

    /** The player looks at the champion and left-clicks it. */
    private void hit(ChampionEntity champion) {
        game.run("look " + champion.method_23317() + " " + (champion.method_23318() + 1) + " " + champion.method_23321());
        game.run("attack");
    }

    /** Notes each shape atlasvfx starts on the client (Telegraph, Pulse, Nova, Blast ...) with the champion's style as it starts. */
    private void effects(ChampionEntity champion) {
        try {
            Field shapes = FxWorld.class.getDeclaredField("shapes");
            Field shape = Class.forName(FxWorld.class.getName() + "$Live").getDeclaredField("shape");
            shapes.setAccessible(true);
            shape.setAccessible(true);
            for (Object live : (List<?>) shapes.get(FxWorld.get())) {
                Object started = shape.get(live);
                seen.add(this.started.add(started) ? started.getClass().getSimpleName() + " " + champion.getStyle() : "");
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private class_1282 attack() {
        return world.method_48963().method_48812(game.serverPlayer);
    }

    /** What the entity's client copy plays on a controller of its animator. */
    private <T extends class_1297> String anim(AzAnimator<?, T> animator, T entity, String controller) {
        animator.animate(twin(entity), 1f);
        return String.valueOf(animator.getAnimationControllerContainer().getOrNull(controller).currentAnimation());
    }

    @SuppressWarnings("unchecked")
    private <T extends class_1297> T twin(T entity) {
        return (T) game.clientWorld.method_8469(entity.method_5628());
    }

    private <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        world.method_18112().forEach(e -> found.addAll(type.isInstance(e) && !e.method_31481() ? List.of(type.cast(e)) : List.of()));
        return found;
    }

    /** A champion (not in the world) this far south of the player, targeting it. */
    private ChampionEntity champion(double distance) {
        ChampionEntity champion = ModEntities.CHAMPION.method_5883(world);
        champion.method_5808(0.5, 64, 0.5 + distance, 180, 0);
        champion.method_5980(game.serverPlayer);
        return champion;
    }

    /** Ticks the champion's brain (until it fights in the given style, if one is given); the player, in reach of it, swings and keeps its ground. */
    private void brain(ChampionEntity champion, int ticks, ChampionStyle until) {
        for (int i = 0; i < ticks && champion.brain.style() != until; i++) {
            game.serverPlayer.field_6252 = true;
            champion.brain.tick();
            put(0.5, 0.5);
        }
        game.serverPlayer.field_6252 = false;
    }

    private void put(double x, double z) {
        game.serverPlayer.method_5814(x, 64, z);
        game.player.method_5814(x, 64, z);
        game.serverPlayer.method_18799(class_243.field_1353);
        game.serverPlayer.method_6033(20);
    }

    private static boolean hits(AttackVolume volume, AttackFrame frame, float from, float to, double x, double y, double z) {
        return AttackGeometry.hits(volume, frame, from, to, box(x, y, z), null);
    }

    private static class_238 box(double x, double y, double z) {
        return new class_238(x - 0.3, y - 0.3, z - 0.3, x + 0.3, y + 0.3, z + 0.3);
    }
}
