/*
 * Registers an operator-only debug command tree under "trialguardians" and prints what it finds as
 * coloured chat lines. Three subcommands inspect live entities near the command source: the
 * nearest Hydra and its ability readiness, pylons and their links, and the next pylon site for the
 * nearest guardian boss. Four layout subcommands plan a structure from a seed without placing any
 * blocks. Each layout report prints a summary header, the plan's rendered rows and a legend to
 * chat, and logs the header and rows as well. All handlers are static and keep no state between
 * calls, so the subcommands can run in any order.
 */
package com.midadex.guardians.command;

import com.midadex.guardians.TrialGuardians;
import com.midadex.guardians.boss.GuardianBossEntity;
import com.midadex.guardians.boss.hydra.HydraEntity;
import com.midadex.guardians.boss.hydra.HydraFangEntity;
import com.midadex.guardians.boss.minotaur.MinotaurPylonEntity;
import com.midadex.guardians.boss.minotaur.PylonPlacement;
import com.midadex.guardians.worldgen.chimera.PitLayout;
import com.midadex.guardians.worldgen.hydra.CellRole;
import com.midadex.guardians.worldgen.hydra.LairLayout;
import com.midadex.guardians.worldgen.minotaur.LabyrinthLayout;
import com.midadex.guardians.worldgen.phoenix.ShaftLayout;
import com.midadex.guardians.worldgen.structure.ChimeraStructure;
import com.midadex.guardians.worldgen.structure.HydraLairStructure;
import com.midadex.guardians.worldgen.structure.MinotaurStructure;
import com.midadex.guardians.worldgen.structure.PhoenixStructure;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Operator debugging commands, reached as {@code /trialguardians}.
 *
 * <p>{@code hydra} reports why each of the Hydra's three moves would or would not fire right now.
 */
public final class GuardianDebugCommand {
   /**
    * The radius quoted in every "within N blocks" message, cast to int. The search boxes are built
    * from twice this value horizontally and a fixed 64 vertically, so changing it changes both the
    * messages and the box size.
    */
   private static final double SEARCH_RADIUS = 64.0;

   /**
    * Only static members are used, so the constructor is private to prevent instances.
    */
   private GuardianDebugCommand() {}

   /**
    * Builds one literal root with seven children and registers it once. Every handler returns 1
    * whatever it printed, including when it finds nothing, so the result does not say whether a
    * report found anything.
    */
   public static void register(CommandDispatcher<class_2168> dispatcher) {
      // The requires predicate is set on the root, so it gates every subcommand below it; children
      // add no checks of their own.
      LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("trialguardians")
            .requires(source -> source.method_9259(2));
      root.then(class_2170.method_9247("pylons").executes(ctx -> {
         reportPylons(ctx.getSource());
         return 1;
      }));
      root.then(class_2170.method_9247("placement").executes(ctx -> {
         reportPlacement(ctx.getSource());
         return 1;
      }));
      root.then(class_2170.method_9247("hydra").executes(ctx -> {
         reportHydra(ctx.getSource());
         return 1;
      }));
      // Each layout subcommand has two forms. The bare form draws a seed itself, and the optional
      // long "seed" argument runs the same report with a given seed.
      root.then(class_2170.method_9247("hydralayout")
            .executes(ctx -> {
               // With no argument, the seed is a long drawn from the server world's generator, so
               // each bare run usually plans a different layout. The header prints the seed, and
               // passing it back as the argument reproduces the same plan.
               reportHydraLayout(ctx.getSource(),
                     ctx.getSource().method_9225().method_8409().method_43055());
               return 1;
            })
            .then(class_2170.method_9244("seed", LongArgumentType.longArg()).executes(ctx -> {
               reportHydraLayout(ctx.getSource(), LongArgumentType.getLong(ctx, "seed"));
               return 1;
            })));
      root.then(class_2170.method_9247("minotaurlayout")
            .executes(ctx -> {
               reportMinotaurLayout(ctx.getSource(),
                     ctx.getSource().method_9225().method_8409().method_43055());
               return 1;
            })
            .then(class_2170.method_9244("seed", LongArgumentType.longArg()).executes(ctx -> {
               reportMinotaurLayout(ctx.getSource(), LongArgumentType.getLong(ctx, "seed"));
               return 1;
            })));
      root.then(class_2170.method_9247("chimeralayout")
            .executes(ctx -> {
               reportChimeraLayout(ctx.getSource(),
                     ctx.getSource().method_9225().method_8409().method_43055());
               return 1;
            })
            .then(class_2170.method_9244("seed", LongArgumentType.longArg()).executes(ctx -> {
               reportChimeraLayout(ctx.getSource(), LongArgumentType.getLong(ctx, "seed"));
               return 1;
            })));
      root.then(class_2170.method_9247("phoenixlayout")
            .executes(ctx -> {
               reportPhoenixLayout(ctx.getSource(),
                     ctx.getSource().method_9225().method_8409().method_43055());
               return 1;
            })
            .then(class_2170.method_9244("seed", LongArgumentType.longArg()).executes(ctx -> {
               reportPhoenixLayout(ctx.getSource(), LongArgumentType.getLong(ctx, "seed"));
               return 1;
            })));
      dispatcher.register(root);
   }

   /**
    * Reports the nearest living Hydra's health, target, distance and fangs, then one readiness
    * line for each of its three abilities.
    */
   private static void reportHydra(class_2168 source) {
      class_3218 world = source.method_9225();
      // Only entities that pass method_5805 are kept. Of those, the one closest to the command
      // source's position wins, and an empty box gives null.
      HydraEntity hydra = world.method_8390(HydraEntity.class,
            class_238.method_30048(source.method_9222(), SEARCH_RADIUS * 2.0, 64.0, SEARCH_RADIUS * 2.0),
            e -> e.method_5805()).stream()
            .min(Comparator.comparingDouble(e -> e.method_19538().method_1025(source.method_9222())))
            .orElse(null);
      // With no Hydra found, the method stops after one grey line, and no ability lines are
      // printed.
      if (hydra == null) {
         source.method_9226(() -> class_2561.method_43470("No Hydra within " + (int) SEARCH_RADIUS + " blocks.")
               .method_27692(class_124.field_1080), false);
         return;
      }

      // The distance is read even without a target, but the header then prints "-" instead of it,
      // and reportAbility reports "no target" before it looks at range.
      boolean hasTarget = hydra.method_5968() != null;
      double distance = hydra.horizontalDistanceToTarget();

      List<HydraFangEntity> fangs = hydra.ownedFangs(world);
      // Volley fangs are a subset of the owned fangs, so the header reads as total first, then how
      // many of those are volley.
      long volleyFangs = fangs.stream().filter(HydraFangEntity::isVolley).count();

      String header = String.format("Hydra %.0f/%.0f hp — target %s, distance %s, %d fang(s) (%d volley)",
            hydra.method_6032(), hydra.method_6063(),
            hasTarget ? "yes" : "NONE",
            hasTarget ? String.format("%.1f", distance) : "-",
            fangs.size(), volleyFangs);
      source.method_9226(() -> class_2561.method_43470(header).method_27692(class_124.field_1075), false);

      // The range bands are constants passed in here, not read from the Hydra, so editing a band
      // changes only this report. For example, a target at 4.5 blocks shows crown volley (5-24) as
      // out of range, but fang throw (4-26) can be ready.
      reportAbility(source, hydra, "crown volley", "crown_volley", hasTarget, distance, 5.0, 24.0);
      reportAbility(source, hydra, "leap + rain", "leap_rain", hasTarget, distance, 0.0, 9.0);
      reportAbility(source, hydra, "fang throw", "fang_throw", hasTarget, distance, 4.0, 26.0);

      // This note prints after the ability lines and does not feed into them, so the leap line can
      // read READY while the Hydra is off the ground.
      if (!hydra.method_24828()) {
         source.method_9226(() -> class_2561.method_43470("  airborne — leap is blocked")
               .method_27692(class_124.field_1080), false);
      }
   }

   /**
    * Looks up the registered Hydra lair structure and plans a layout for the seed. It then prints
    * the counts, the rendered rows and a legend, and mirrors the header and rows to the log.
    */
   private static void reportHydraLayout(class_2168 source, long seed) {
      class_3195 structure = source.method_9211().method_30611()
            .method_30530(class_7924.field_41246)
            .method_10223(class_2960.method_60655("trial_guardians", "hydra"));
      // The pattern match fails on a null lookup as well as on a structure of another type, so
      // both cases end here with a red message and nothing is planned.
      if (!(structure instanceof HydraLairStructure hydra)) {
         source.method_9226(() -> class_2561.method_43470("Hydra lair structure is not loaded.")
               .method_27692(class_124.field_1061), false);
         return;
      }
      // Planned at a fixed coordinate.
      LairLayout layout = hydra.planLayout(net.minecraft.class_2338.field_10980,
            net.minecraft.class_5819.method_43049(seed));

      // The arena and loot numbers count spine or layout cells by role. The suffix appears only
      // when the layout reports that it fell back, and then the header also turns red.
      String header = String.format(
            "Hydra layout seed %d — route %d cells, %d arena(s), %d loot, %d ruin(s)%s",
            seed, layout.spine().size(), layout.count(CellRole.ARENA), layout.count(CellRole.LOOT),
            layout.ruins().size(), layout.fallback() ? " — FALLBACK ROUTE" : "");
      source.method_9226(() -> class_2561.method_43470(header)
            .method_27692(layout.fallback() ? class_124.field_1061 : class_124.field_1075), false);
      TrialGuardians.LOGGER.info("[TrialGuardians] {}", header);

      // Each rendered row goes to chat and to the log with extra indentation, so the map can be
      // copied from the server log when chat wraps it.
      for (String line : layout.render()) {
         source.method_9226(() -> class_2561.method_43470(line).method_27692(class_124.field_1068), false);
         TrialGuardians.LOGGER.info("[TrialGuardians]   {}", line);
      }
      source.method_9226(() -> class_2561.method_43470(
            "S start  A arena  o waypoint  L loot  B boss  |  p pillars  b broken bridge  c column  s statue  r shoal")
            .method_27692(class_124.field_1080), false);
   }

   /**
    * Works like the Hydra layout report for the phoenix structure. The header counts route cells,
    * arena and forge rooms and dressing entries, and its legend lists that layout's own symbols.
    */
   private static void reportPhoenixLayout(class_2168 source, long seed) {
      class_3195 structure = source.method_9211().method_30611()
            .method_30530(class_7924.field_41246)
            .method_10223(class_2960.method_60655("trial_guardians", "phoenix"));
      if (!(structure instanceof PhoenixStructure phoenix)) {
         source.method_9226(() -> class_2561.method_43470("Phoenix forge structure is not loaded.")
               .method_27692(class_124.field_1061), false);
         return;
      }
      // Planned at a fixed coordinate.
      ShaftLayout layout = phoenix.planLayout(net.minecraft.class_2338.field_10980,
            net.minecraft.class_5819.method_43049(seed));

      String header = String.format(
            "Phoenix layout seed %d — route %d cells, %d arena(s), %d forge room(s), %d dressing",
            seed, layout.routeCells(), layout.count(ShaftLayout.RoomKind.ARENA),
            layout.count(ShaftLayout.RoomKind.FORGE), layout.dressing().size());
      source.method_9226(() -> class_2561.method_43470(header).method_27692(class_124.field_1065), false);
      TrialGuardians.LOGGER.info("[TrialGuardians] {}", header);

      for (String line : layout.render()) {
         source.method_9226(() -> class_2561.method_43470(line).method_27692(class_124.field_1068), false);
         TrialGuardians.LOGGER.info("[TrialGuardians]   {}", line);
      }
      source.method_9226(() -> class_2561.method_43470(
            "= catwalk  v stairwell  S start  A arena  F forge  |  r roost  l lava  b stub  c crucible  s spill  |  B causeway")
            .method_27692(class_124.field_1080), false);
   }

   /**
    * Works like the other layout reports for the minotaur structure. The header counts cells,
    * collapsed cells and rewards by kind.
    */
   private static void reportMinotaurLayout(class_2168 source, long seed) {
      class_3195 structure = source.method_9211().method_30611()
            .method_30530(class_7924.field_41246)
            .method_10223(class_2960.method_60655("trial_guardians", "minotaur"));
      if (!(structure instanceof MinotaurStructure minotaur)) {
         source.method_9226(() -> class_2561.method_43470("Minotaur labyrinth structure is not loaded.")
               .method_27692(class_124.field_1061), false);
         return;
      }
      // Planned at a fixed coordinate.
      LabyrinthLayout layout = minotaur.planLayout(net.minecraft.class_2338.field_10980,
            net.minecraft.class_5819.method_43049(seed));
      // The chest figure adds ordinary and rare chests together, while the legend still draws them
      // as separate symbols C and R.
      String header = String.format(
            "Minotaur layout seed %d — %d cells, %d collapsed, %d spawner(s), %d chest(s), %d shrine(s)",
            seed, layout.grid().cellCount(), layout.collapsedCount(),
            layout.count(LabyrinthLayout.RewardKind.SPAWNER),
            layout.count(LabyrinthLayout.RewardKind.CHEST)
                  + layout.count(LabyrinthLayout.RewardKind.RARE_CHEST),
            layout.count(LabyrinthLayout.RewardKind.SHRINE));
      source.method_9226(() -> class_2561.method_43470(header).method_27692(class_124.field_1065), false);
      TrialGuardians.LOGGER.info("[TrialGuardians] {}", header);
      for (String line : layout.render()) {
         source.method_9226(() -> class_2561.method_43470(line).method_27692(class_124.field_1068), false);
         TrialGuardians.LOGGER.info("[TrialGuardians]   {}", line);
      }
      source.method_9226(() -> class_2561.method_43470(
            "D arena door  G gate  C chest  R rare  Z spawner  s shrine  |  | wall  : collapsed  ^ open inward  * collapsed inward")
            .method_27692(class_124.field_1080), false);
   }

   /**
    * Works like the other layout reports for the chimera structure. Huts and pens are counted here
    * from the feature list, not by the layout.
    */
   private static void reportChimeraLayout(class_2168 source, long seed) {
      class_3195 structure = source.method_9211().method_30611()
            .method_30530(class_7924.field_41246)
            .method_10223(class_2960.method_60655("trial_guardians", "chimera"));
      if (!(structure instanceof ChimeraStructure chimera)) {
         source.method_9226(() -> class_2561.method_43470("Pit of the Chimera structure is not loaded.")
               .method_27692(class_124.field_1061), false);
         return;
      }
      // Unlike the other three layout reports, this plan is centred on (0, 64, 0), not on the
      // fixed origin constant.
      PitLayout layout = chimera.planLayout(new net.minecraft.class_2338(0, 64, 0),
            net.minecraft.class_5819.method_43049(seed));

      // Huts are matched by an enum name prefix, so any feature kind whose name starts with "HUT"
      // is counted. Pens are matched by one exact kind. Both are also included in the total
      // feature count.
      long huts = layout.features().stream()
            .filter(f -> f.kind().name().startsWith("HUT")).count();
      long pens = layout.features().stream()
            .filter(f -> f.kind() == PitLayout.FeatureKind.PEN).count();
      String header = String.format(
            "Chimera layout seed %d — %d huts, %d pens, %d features, %d spectator platforms",
            seed, huts, pens, layout.features().size(), layout.platforms().size());
      source.method_9226(() -> class_2561.method_43470(header).method_27692(class_124.field_1065), false);
      TrialGuardians.LOGGER.info("[TrialGuardians] {}", header);

      for (String line : layout.render()) {
         source.method_9226(() -> class_2561.method_43470(line).method_27692(class_124.field_1068), false);
         TrialGuardians.LOGGER.info("[TrialGuardians]   {}", line);
      }
      source.method_9226(() -> class_2561.method_43470(
            "o pit  / ramp  # wall  C champion  S spectator  | palisade  = path  H/h/n huts  P pen  f fire  t trophy  b banner")
            .method_27692(class_124.field_1080), false);
   }

   /** Reports whether one Hydra ability could fire right now and, if not, why. */
   private static void reportAbility(class_2168 source, HydraEntity hydra, String label, String abilityId,
         boolean hasTarget, double distance, double minRange, double maxRange) {
      // Checks are made in a fixed order: target, then cooldown, then range. Only the first
      // failing one is shown, so a target out of range while on cooldown reads as cooldown.
      int remaining = hydra.cooldownRemaining(abilityId);
      // Both ends of the band are inclusive. A distance of exactly 9.0 passes the 0-9 leap band,
      // while 9.01 fails it.
      boolean inBand = hasTarget && distance >= minRange && distance <= maxRange;

      String reason;
      class_124 colour;
      if (!hasTarget) {
         reason = "no target";
         colour = class_124.field_1080;
      } else if (remaining > 0) {
         // Cooldown is held in ticks and shown in seconds at 20 per second. For example, 50
         // remaining ticks prints "cooldown 2.5s".
         reason = String.format("cooldown %.1fs", remaining / 20.0);
         colour = class_124.field_1054;
      } else if (!inBand) {
         reason = String.format("out of range (wants %.0f-%.0f)", minRange, maxRange);
         colour = class_124.field_1061;
      } else {
         reason = "READY";
         colour = class_124.field_1060;
      }
      source.method_9226(() -> class_2561.method_43470(String.format("  %-13s %s", label, reason))
            .method_27692(colour), false);
   }

   /**
    * Lists every pylon in the search box that is not removed, with its id, position, arming or
    * active state, remaining life and its two link slots, then estimates the live arcs.
    */
   private static void reportPylons(class_2168 source) {
      class_3218 world = source.method_9225();
      class_243 origin = source.method_9222();

      // Pylons are not filtered by owner or by which boss they belong to, so pylons from several
      // fights nearby appear in one list.
      List<MinotaurPylonEntity> pylons = world.method_8390(MinotaurPylonEntity.class,
            class_238.method_30048(origin, SEARCH_RADIUS * 2.0, 64.0, SEARCH_RADIUS * 2.0),
            p -> !p.method_31481());

      if (pylons.isEmpty()) {
         source.method_9226(() -> class_2561.method_43470("No pylons within " + (int) SEARCH_RADIUS + " blocks.")
               .method_27692(class_124.field_1080), false);
         return;
      }

      source.method_9226(() -> class_2561.method_43470(pylons.size() + " pylon(s):")
            .method_27692(class_124.field_1075), false);

      // A link slot below zero means no link. Each non-negative slot counts once here, and the
      // slot value is printed as the partner's id.
      int links = 0;
      for (MinotaurPylonEntity p : pylons) {
         int a = p.getLinkA();
         int b = p.getLinkB();
         if (a >= 0) {
            links++;
         }
         if (b >= 0) {
            links++;
         }
         // An arming pylon shows its remaining arming ticks as raw ticks and is drawn yellow.
         // Every other pylon is labelled ACTIVE.
         String state = p.isArming() ? "arming " + p.getArmingLeft() + "t" : "ACTIVE";
         // Life is converted from ticks to whole seconds by integer division, so 39 ticks shows as
         // "life 1s".
         String text = String.format("  #%d  %.0f,%.0f,%.0f  %s  life %ds  links [%s, %s]",
               p.method_5628(), p.method_23317(), p.method_23318(), p.method_23321(),
               state, p.getLifeLeft() / 20,
               a < 0 ? "-" : "#" + a, b < 0 ? "-" : "#" + b);
         source.method_9226(() -> class_2561.method_43470(text)
               .method_27692(p.isArming() ? class_124.field_1054 : class_124.field_1068), false);
      }
      // Each arc is counted once from each of its two ends.
      int arcs = links / 2;
      source.method_9226(() -> class_2561.method_43470("  " + arcs + " arc(s) live (cap 3)")
            .method_27692(class_124.field_1080), false);
   }

   /**
    * Finds the nearest guardian boss and asks the pylon placement logic where the next pylon would
    * go, given the pylons that boss already owns.
    */
   private static void reportPlacement(class_2168 source) {
      class_3218 world = source.method_9225();
      GuardianBossEntity boss = nearestBoss(world, source.method_9222());
      if (boss == null) {
         source.method_9226(() -> class_2561.method_43470("No guardian within " + (int) SEARCH_RADIUS + " blocks.")
               .method_27692(class_124.field_1080), false);
         return;
      }

      List<MinotaurPylonEntity> existing = PylonPlacement.ownedPylons(world, boss);
      // The existing pylons are passed in so the chosen site respects them. A null result means no
      // site qualified and is reported below instead of a position.
      net.minecraft.class_243 site = PylonPlacement.choose(world, boss, existing);

      source.method_9226(() -> class_2561.method_43470(String.format(
            "Boss %s at %.0f,%.0f,%.0f — %d owned pylon(s)",
            boss.method_5864().method_35050(), boss.method_23317(), boss.method_23318(),
            boss.method_23321(), existing.size())).method_27692(class_124.field_1075), false);

      // The red text lists the site conditions as fixed prose. It is not produced by the placement
      // code, so it must be edited by hand if those conditions change.
      if (site == null) {
         source.method_9226(() -> class_2561.method_43470("  no legal site — nowhere within 6-13 blocks has a floor, "
               + "4 blocks of headroom, 3.5 blocks of player clearance and 5 blocks of pylon separation")
               .method_27692(class_124.field_1061), false);
         return;
      }
      // The printed distance is measured from the boss's current position to the site, to one
      // decimal place.
      source.method_9226(() -> class_2561.method_43470(String.format(
            "  next site %.1f,%.1f,%.1f (%.1f blocks out)", site.field_1352, site.field_1351,
            site.field_1350, site.method_1022(boss.method_19538())))
            .method_27692(class_124.field_1060), false);
   }

   /**
    * Same search box and living filter as the Hydra report, but it matches any guardian boss type
    * and returns the nearest one, or null when none are in the box.
    */
   @Nullable
   private static GuardianBossEntity nearestBoss(class_3218 world, class_243 origin) {
      return world.method_8390(GuardianBossEntity.class,
            class_238.method_30048(origin, SEARCH_RADIUS * 2.0, 64.0, SEARCH_RADIUS * 2.0),
            e -> e.method_5805()).stream()
            .min(Comparator.comparingDouble(e -> e.method_19538().method_1025(origin)))
            .orElse(null);
   }
}
