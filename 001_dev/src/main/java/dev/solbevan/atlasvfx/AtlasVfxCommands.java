/*
 * Registers a client-only `/atlasvfx` command tree whose subcommands each take one free-text
 * option string, parse it word by word and start a visual effect from it. `register` wraps every
 * subcommand with `withOptions`, which calls the matching `Subcommand` either with an empty string
 * or with the rest of the line. Each subcommand reads its words and resolves the player or the
 * crosshair entity. It then builds a trail, telegraph, cone, aura or character look and hands it
 * to `FxWorld`, `FxAttachments` or `CharacterEffects`. Shared static state is the `AURAS` map of
 * live aura attachments, the alternating `backhand` flag used by slashes, and one `RANDOM` that
 * seeds every effect. The `At` record runs a delayed action, such as a release or a flash, on an
 * effect handle at a chosen life tick.
 */
package dev.solbevan.atlasvfx;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.solbevan.atlasvfx.aura.Aura;
import dev.solbevan.atlasvfx.aura.Auras;
import dev.solbevan.atlasvfx.character.BodyPart;
import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.character.Substitution;
import dev.solbevan.atlasvfx.character.Substitutions;
import dev.solbevan.atlasvfx.cue.FxCueStyles;
import dev.solbevan.atlasvfx.parity.ParityCommand;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyle;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyles;
import dev.solbevan.atlasvfx.trail.ArcSweep;
import dev.solbevan.atlasvfx.trail.SweepFrameSource;
import dev.solbevan.atlasvfx.trail.Trail;
import dev.solbevan.atlasvfx.trail.TrailAnchors;
import dev.solbevan.atlasvfx.trail.TrailStyle;
import dev.solbevan.atlasvfx.trail.TrailStyles;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side {@code /atlasvfx} commands.
 */
final class AtlasVfxCommands {

    /**
     * Fallback colour for slash, thrust, cone and the blade trail when no `#RRGGBB` word is given;
     * the point streak, aura, look and overlay use their own defaults.
     */
    private static final int DEFAULT_COLOUR = 0xB8C4D0;
    /**
     * Slash reach passed straight to `Trail.slash`.
     */
    private static final float REACH = 3.0f;
    /**
     * Default slash half-angle; the `wide` option replaces it with 180.
     */
    private static final float HALF_ANGLE = 70.0f;
    /**
     * Swing length of a slash; the `flash` option also derives its firing tick from it, as
     * `SWING_TICKS - 1`.
     */
    private static final int SWING_TICKS = 6;
    private static final int FADE_TICKS = 4;
    /**
     * Passed to `SweepFrameSource.eyes` by both slash and thrust, so the two effects share one
     * starting frame height.
     */
    private static final float EYE_DROP = 0.15f;
    /**
     * One generator for every command, drawing a fresh seed per effect so that repeated commands
     * vary.
     */
    private static final java.util.Random RANDOM = new java.util.Random();

    /**
     * Flipped on every slash and passed as the backhand argument, so consecutive slashes
     * alternate. It starts false, so the first slash after load passes true and the second passes
     * false.
     */
    private static boolean backhand;

    /** Standing auras, keyed by entity id. */
    private static final Map<Integer, FxAttachment> AURAS = new HashMap<>();

    private AtlasVfxCommands() {}

    /**
     * Hooks the client command registration event. Every subcommand is wrapped by `withOptions`,
     * so each accepts both a bare form and a form with trailing words. `parity` hands the raw
     * option string to `ParityCommand` unparsed.
     */
    static void register() {
        ClientCommandRegistrationEvent.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandRegistrationEvent.literal("atlasvfx")
                        .then(withOptions("slash", AtlasVfxCommands::slash))
                        .then(withOptions("telegraph", AtlasVfxCommands::telegraph))
                        .then(withOptions("cone", AtlasVfxCommands::cone))
                        .then(withOptions("trail", AtlasVfxCommands::trail))
                        .then(withOptions("thrust", AtlasVfxCommands::thrust))
                        .then(withOptions("aura", AtlasVfxCommands::aura))
                        .then(withOptions("overlay", AtlasVfxCommands::overlay))
                        .then(withOptions("look", AtlasVfxCommands::look))
                        .then(withOptions("parity", (context, options) -> ParityCommand.run(context.getSource(), options)))
        ));
    }

    /**
     * {@code /atlasvfx aura [ward|embers|orbit|helix|sigil|sphere|off] [target] [scaled] [#colour]}
     * — replace the standing aura on the player or the targeted entity.
     */
    private static int aura(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        class_746 player = source.arch$getPlayer();
        // With no player or level the command returns 0 without any message; every subcommand
        // except `cone` checks both.
        if (player == null || source.arch$getLevel() == null) return 0;
        String kind = "ward";
        boolean target = false;
        boolean scaled = false;
        int colour = 0x7FD4FF;
        // Words are trimmed, lowercased with the root locale and split on whitespace. An empty
        // option string yields a single "" token, which the first case ignores. Later words
        // override earlier ones, so "ward orbit" ends with `orbit`.
        for (String word : options.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "ward", "embers", "orbit", "helix", "sigil", "sphere", "off" -> kind = word;
                case "target" -> target = true;
                case "scaled" -> scaled = true;
                default -> {
                    // Any other word must be a colour; a bad word fails the whole command before
                    // any existing aura is touched.
                    Integer parsed = colour(word);
                    if (parsed == null) {
                        source.arch$sendFailure(class_2561.method_43470("Unknown option: " + word
                                + " (ward, embers, orbit, helix, sigil, sphere, off, target, scaled, #RRGGBB)"));
                        return 0;
                    }
                    colour = parsed;
                }
            }
        }
        // `target` switches from the player to the crosshair entity, which is null when nothing is
        // under the crosshair.
        class_1297 entity = target ? class_310.method_1551().field_1692 : player;
        if (entity == null) {
            source.arch$sendFailure(class_2561.method_43470("Nothing under the crosshair"));
            return 0;
        }
        // The old aura is removed and detached before anything new is attached, so each entity id
        // holds at most one aura. `off` stops right here and still returns 1, even if there was no
        // aura to remove.
        FxAttachment previous = AURAS.remove(entity.method_5628());
        if (previous != null) previous.detach();
        if (kind.equals("off")) return 1;

        FxStyle style = FxCueStyles.style(colour);
        Aura chosen = switch (kind) {
            case "embers" -> Auras.embers(style);
            case "orbit" -> Auras.orbit(style);
            case "helix" -> Auras.helix(style);
            case "sigil" -> Auras.sigil(style);
            case "sphere" -> Auras.sphere(style);
            // The default branch covers `ward`; `off` has already returned above.
            default -> Auras.ward(style);
        };
        // Only sizing differs between the two branches; the same style and kind are kept.
        Aura sized = scaled ? chosen.scaledToBody() : chosen;
        // One seed for the aura's life, so its accents don't re-roll every frame.
        long seed = RANDOM.nextLong();
        // The returned attachment is stored under the entity id, so a later `aura` call can find
        // and detach it. The lambda reuses the single seed on every call.
        AURAS.put(entity.method_5628(), FxAttachments.get().attach(
                entity, on -> sized.on(on, seed), FxDensity.FULL));
        return 1;
    }

    /**
     * {@code /atlasvfx look [endsky|ghost|glow|skin|off] [target] [held] [skinonly] [overdraw] [#colour]}
     * — swap the look of the player or the targeted entity.
     */
    private static int look(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        class_746 player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) return 0;
        String kind = "endsky";
        boolean target = false;
        boolean held = false;
        boolean skinOnly = false;
        boolean overdraw = false;
        int colour = 0x7FD4FF;
        for (String word : options.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "endsky", "ghost", "glow", "skin", "off" -> kind = word;
                case "target" -> target = true;
                case "held" -> held = true;
                case "skinonly" -> skinOnly = true;
                case "overdraw" -> overdraw = true;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed == null) {
                        source.arch$sendFailure(class_2561.method_43470("Unknown option: " + word
                                + " (endsky, ghost, glow, skin, off, target, held, skinonly, overdraw, #RRGGBB)"));
                        return 0;
                    }
                    colour = parsed;
                }
            }
        }
        // Same target rule as `aura`: the crosshair entity, with a failure message when there is
        // none.
        class_1297 entity = target ? class_310.method_1551().field_1692 : player;
        if (entity == null) {
            source.arch$sendFailure(class_2561.method_43470("Nothing under the crosshair"));
            return 0;
        }
        // `EnumSet.copyOf` returns a new set, so adding `HELD` below leaves the shared `SKIN_ONLY`
        // and `WORN` sets unchanged.
        Set<BodyPart> parts = EnumSet.copyOf(skinOnly ? BodyPart.SKIN_ONLY : BodyPart.WORN);
        if (held) parts.add(BodyPart.HELD);
        Substitution substitution = switch (kind) {
            case "ghost" -> Substitutions.ghost(0.4f, parts);
            // Only the `glow` look uses the colour; `endsky` and `ghost` ignore it.
            case "glow" -> Substitutions.glow(colour, parts);
            // `skin` ignores `parts`, so `held` and `skinonly` have no effect here. It always
            // retexture-maps the skin and arm parts with the zombie texture.
            case "skin" -> Substitutions.retexture(
                    net.minecraft.class_2960.method_60656("textures/entity/zombie/zombie.png"),
                    EnumSet.of(BodyPart.SKIN, BodyPart.ARM));
            // `off` passes a null substitution on to `withSubstitution` below; the mode is still
            // set from `overdraw`.
            case "off" -> null;
            default -> Substitutions.endSky(parts);
        };
        // Starts from the entity's current effect rather than a new one, then applies the
        // substitution and the mode.
        CharacterEffect effect = CharacterEffects.get(entity.method_5628())
                .withSubstitution(substitution)
                .withMode(overdraw ? CharacterEffect.Mode.OVERDRAW : CharacterEffect.Mode.SUBSTITUTE);
        CharacterEffects.set(entity.method_5628(), effect);
        return 1;
    }

    /**
     * {@code /atlasvfx overlay [glint] [glow] [pulse] [energy] [wither] [end] [off] [#colour] [target]}
     * — set the overlay passes in the CharacterEffect of the player or the targeted entity.
     */
    private static int overlay(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        class_746 player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) return 0;
        java.util.List<String> kinds = new java.util.ArrayList<>();
        boolean target = false;
        // -1 marks "no colour given", letting each pass fall back to its own default colour; a
        // single colour word applies to every pass built in this call.
        int colour = -1;
        for (String word : options.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                // Kinds are kept in order and duplicates are allowed, so "glow glow" builds two
                // glow passes.
                case "glint", "glow", "pulse", "energy", "wither", "end", "off" -> kinds.add(word);
                case "target" -> target = true;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed == null) {
                        source.arch$sendFailure(class_2561.method_43470("Unknown option: " + word
                                + " (glint, glow, pulse, energy, wither, end, off, target, #RRGGBB)"));
                        return 0;
                    }
                    colour = parsed;
                }
            }
        }
        class_1297 entity = target ? class_310.method_1551().field_1692 : player;
        if (entity == null) {
            source.arch$sendFailure(class_2561.method_43470("Nothing under the crosshair"));
            return 0;
        }
        // With no kind word at all, the command defaults to one glow pass.
        if (kinds.isEmpty()) kinds.add("glow");
        // The command replaces the whole overlay set, so each call starts from empty.
        java.util.List<dev.solbevan.atlasvfx.character.OverlayPass> passes = new java.util.ArrayList<>();
        for (String kind : kinds) {
            switch (kind) {
                case "glint" -> passes.add(new dev.solbevan.atlasvfx.character.OverlayPass.Glint());
                case "glow" -> passes.add(new dev.solbevan.atlasvfx.character.OverlayPass.Glow(
                        colour >= 0 ? colour : 0x7FD4FF, 0.6f, 0f));
                case "pulse" -> passes.add(new dev.solbevan.atlasvfx.character.OverlayPass.Glow(
                        colour >= 0 ? colour : 0xFF5040, 0.8f, 1f));
                case "energy" -> passes.add(new dev.solbevan.atlasvfx.character.OverlayPass.Energy(
                        dev.solbevan.atlasvfx.character.OverlayPass.Energy.CREEPER,
                        colour >= 0 ? colour : 0x808080, 1f));
                case "wither" -> passes.add(new dev.solbevan.atlasvfx.character.OverlayPass.Energy(
                        dev.solbevan.atlasvfx.character.OverlayPass.Energy.WITHER,
                        colour >= 0 ? colour : 0x808080, 1f));
                case "end" -> passes.add(new dev.solbevan.atlasvfx.character.OverlayPass.EndSky());
                // `off` clears only the passes built before it, so later words still add passes:
                // "glint off glow" ends with a single glow pass.
                default -> passes.clear(); // "off"
            }
        }
        // Writes back the entity's current effect with its overlay list replaced by `passes`.
        CharacterEffects.set(entity.method_5628(),
                CharacterEffects.get(entity.method_5628()).withOverlays(passes));
        return 1;
    }

    // ── /atlasvfx trail [blade] [glow] [ticks] [#colour] ──

    /**
     * {@code /atlasvfx trail} — a trail following the player's look; {@code blade} makes it a
     * blade trail, otherwise a point streak. Released after the given ticks.
     */
    private static int trail(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        class_746 player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) return 0;
        boolean blade = false;
        boolean glow = false;
        int ticks = 100;
        // -1 marks "no colour given"; the blade falls back to `DEFAULT_COLOUR` and the streak to
        // its own default.
        int colour = -1;
        for (String word : options.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "blade" -> blade = true;
                case "glow" -> glow = true;
                default -> {
                    // The colour check runs first, so a six-digit numeric word such as "100000" is
                    // read as a hex colour, not as ticks. Ticks accept only all-digit words of at
                    // most four characters, so 9999 is the longest life. `Math.max` turns "0" into
                    // 1, and a five-digit word fails.
                    Integer parsed = colour(word);
                    if (parsed != null) colour = parsed;
                    else if (word.chars().allMatch(Character::isDigit) && word.length() <= 4)
                        ticks = Math.max(1, Integer.parseInt(word));
                    else {
                        source.arch$sendFailure(class_2561.method_43470("Unknown option: " + word
                                + " (blade, glow, <ticks>, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }
        Trail trail;
        // The blade spans two look anchors that differ only in their middle argument, 0.5 against
        // 2.2. `glow` changes the blend only on this branch; the point streak ignores it.
        if (blade) {
            TrailStyle style = TrailStyles.slash(colour >= 0 ? colour : DEFAULT_COLOUR);
            if (glow) style = style.withBlend(FxBlend.EMISSIVE);
            trail = Trail.blade(
                    TrailAnchors.look(player, 0.35, 0.5, 0.35),
                    TrailAnchors.look(player, 0.35, 2.2, 0.35),
                    6, style, RANDOM.nextLong());
        } else {
            trail = Trail.point(TrailAnchors.look(player, 0.45, 0.7, 0.45),
                    0.35f, 14, TrailStyles.streak(colour >= 0 ? colour : 0x60C8FF), RANDOM.nextLong());
        }
        FxHandle handle = FxWorld.get().play(trail, FxDensity.FULL);
        // Schedules `release` on the handle when the helper shape reaches age `ticks`, 100 by
        // default, so the trail lasts until then.
        FxWorld.get().add(new At(ticks, handle::release), FxDensity.FULL);
        return 1;
    }

    // ── /atlasvfx thrust [glow] [far] [#colour] ──

    /**
     * {@code /atlasvfx thrust} — a thrust from the player's eyes along their look;
     * {@code far} doubles the reach.
     */
    private static int thrust(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        class_746 player = source.arch$getPlayer();
        if (player == null || source.arch$getLevel() == null) return 0;
        boolean glow = false;
        // `far` doubles this to 8; with no colour word the colour is `DEFAULT_COLOUR`, so thrust
        // needs no -1 check.
        float reach = 4.0f;
        int colour = DEFAULT_COLOUR;
        for (String word : options.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "glow" -> glow = true;
                case "far" -> reach = 8.0f;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed == null) {
                        source.arch$sendFailure(class_2561.method_43470("Unknown option: " + word + " (glow, far, #RRGGBB)"));
                        return 0;
                    }
                    colour = parsed;
                }
            }
        }
        TrailStyle style = TrailStyles.thrust(colour);
        if (glow) style = style.withBlend(FxBlend.EMISSIVE);
        // Fire and forget: the handle is not kept, so the thrust ends on its own timing.
        FxWorld.get().play(Trail.thrust(SweepFrameSource.eyes(player, EYE_DROP),
                reach, 0.75f, 0f, 5, 4, style, RANDOM.nextLong()), FxDensity.FULL);
        return 1;
    }

    /**
     * Builds a literal that runs with "" when used bare and with the greedy rest of the line
     * otherwise. Because a greedy string swallows everything after it, options can contain spaces
     * and must be the last argument.
     */
    private static LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> withOptions(
            String name, Subcommand run) {
        return ClientCommandRegistrationEvent.literal(name)
                .executes(context -> run.run(context, ""))
                .then(ClientCommandRegistrationEvent.argument("options", StringArgumentType.greedyString())
                        .executes(context -> run.run(context, StringArgumentType.getString(context, "options"))));
    }

    @FunctionalInterface
    private interface Subcommand {
        /**
         * The returned int is the command result: each subcommand here returns 1 when it started
         * or changed an effect and 0 when it failed.
         */
        int run(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options);
    }

    /**
     * {@code /atlasvfx telegraph [circle|ring|cone|line] [ticks] [grow|sweep|pulse] [#colour] [follow]}
     * — paint a danger area at the player's feet.
     */
    private static int telegraph(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        class_746 player = source.arch$getPlayer();
        class_638 world = source.arch$getLevel();
        // The level is needed here, and not just the player, because the telegraph timing starts
        // from its game time.
        if (player == null || world == null) return 0;
        String shape = "circle";
        int windup = 40;
        TelegraphStyle.FillMode mode = TelegraphStyle.FillMode.GROW;
        boolean follow = false;
        int colour = -1;
        for (String word : options.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "circle", "ring", "cone", "line" -> shape = word;
                case "grow" -> mode = TelegraphStyle.FillMode.GROW;
                case "sweep" -> mode = TelegraphStyle.FillMode.SWEEP;
                case "pulse" -> mode = TelegraphStyle.FillMode.PULSE;
                case "follow" -> follow = true;
                default -> {
                    Integer parsed = colour(word);
                    // Same precedence as `trail`: a word is tried as a colour before as ticks.
                    // Ticks set the windup, 40 by default and at least 1.
                    if (parsed != null) colour = parsed;
                    else if (word.chars().allMatch(Character::isDigit) && word.length() <= 4)
                        windup = Math.max(1, Integer.parseInt(word));
                    else {
                        source.arch$sendFailure(class_2561.method_43470("Unknown option: " + word
                                + " (circle, ring, cone, line, <ticks>, grow, sweep, pulse, follow, #RRGGBB)"));
                        return 0;
                    }
                }
            }
        }
        // Position and yaw are captured once, so a fixed telegraph stays where the player stood
        // when the command ran.
        net.minecraft.class_243 feet = player.method_19538();
        float yaw = player.method_36454();
        dev.solbevan.atlasvfx.telegraph.TelegraphArea area = switch (shape) {
            case "ring" -> new dev.solbevan.atlasvfx.telegraph.TelegraphArea.Ring(feet, 2.0f, 5.0f);
            case "cone" -> new dev.solbevan.atlasvfx.telegraph.TelegraphArea.Cone(feet, yaw, 7.0f, 40.0f);
            case "line" -> new dev.solbevan.atlasvfx.telegraph.TelegraphArea.Line(feet, yaw, 10.0f, 1.25f);
            default -> new dev.solbevan.atlasvfx.telegraph.TelegraphArea.Circle(feet, 3.5f);
        };
        // Without a colour word the preset `DANGER` style is used; the fill mode applies either
        // way, `GROW` by default.
        TelegraphStyle style = (colour >= 0 ? TelegraphStyles.of(colour) : TelegraphStyles.DANGER).withMode(mode);
        long now = world.method_8510();
        dev.solbevan.atlasvfx.telegraph.TelegraphTiming timing =
                dev.solbevan.atlasvfx.telegraph.TelegraphTiming.starting(now, windup, 6);
        // The last argument of `following` is computed in `long` as `now` plus three quarters of
        // the windup. For windup 40 at game time 1000 it is 1030; for windup 1, integer division
        // gives 0, so it equals `now`.
        dev.solbevan.atlasvfx.telegraph.Telegraph telegraph = follow
                ? dev.solbevan.atlasvfx.telegraph.Telegraph.following(area, timing, style,
                        dev.solbevan.atlasvfx.telegraph.TelegraphAnchor.feet(player),
                        now + windup * 3L / 4)
                : dev.solbevan.atlasvfx.telegraph.Telegraph.fixed(area, timing, style);
        FxWorld.get().play(telegraph, FxDensity.FULL);
        return 1;
    }

    /**
     * {@code /atlasvfx cone [narrow|wide] [far] [heavy] [#colour]} — a cone forward from the
     * player's mouth along their look; {@code heavy} raises the tier.
     */
    private static int cone(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        class_746 player = source.arch$getPlayer();
        if (player == null) return 0;
        float halfAngle = 35.0f;
        float reach = 6.0f;
        int tier = 1;
        int colour = DEFAULT_COLOUR;
        for (String word : options.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                // These words overwrite one another, so the last of `narrow` and `wide` wins;
                // `heavy` raises the tier from 1 to 2.
                case "narrow" -> halfAngle = 15.0f;
                case "wide" -> halfAngle = 60.0f;
                case "far" -> reach = 12.0f;
                case "heavy" -> tier = 2;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed == null) {
                        source.arch$sendFailure(class_2561.method_43470("Unknown option: " + word
                                + " (narrow, wide, far, heavy, #RRGGBB)"));
                        return 0;
                    }
                    colour = parsed;
                }
            }
        }
        // The start point is a player position lowered by 15% of the player height value, then
        // moved 0.6 units along the look vector.
        net.minecraft.class_243 look = player.method_5828(1.0f);
        net.minecraft.class_243 mouth = player.method_33571()
                .method_1023(0.0, player.method_17682() * 0.15f, 0.0)
                .method_1019(look.method_1021(0.6));
        FxWorld.get().play(FxShapes.cone(coneStyle(colour), mouth, look, halfAngle,
                reach, tier, RANDOM.nextLong()), FxDensity.FULL);
        return 1;
    }

    /** Cone palette: base colour, a hotter mix toward white, emissive sparks. */
    private static FxStyle coneStyle(int colour) {
        // Mixes the base colour 70% of the way toward white for the hotter accent.
        int hot = FxColor.mix(colour, FxColor.WHITE, 0.7f);
        MoteRecipe spark = new MoteRecipe(FxSprite.particleRun("generic", 8),
                FxBlend.EMISSIVE, Motion.BURST, colour, 0.14f, 14, 0f, 0.05f, 0f, 0f, 0.1f, true, false);
        // One spark recipe fills three mote slots, with the second tinted to the hot colour.
        return new FxStyle(colour, hot, spark, spark.tinted(hot), spark, null, null, colour, false);
    }

    /**
     * {@code /atlasvfx slash [vertical|horizontal] [glow] [flash] [wide] [#colour]}
     * — swing an arc blade from the player's eyes along where they look.
     */
    private static int slash(CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> context, String options) {
        ClientCommandRegistrationEvent.ClientCommandSourceStack source = context.getSource();
        class_746 player = source.arch$getPlayer();
        class_638 world = source.arch$getLevel();
        if (player == null || world == null) {
            return 0;
        }
        ArcSweep.Plane plane = ArcSweep.Plane.HORIZONTAL;
        boolean glow = false;
        boolean flash = false;
        float halfAngle = HALF_ANGLE;
        int colour = DEFAULT_COLOUR;
        for (String word : options.trim().toLowerCase(java.util.Locale.ROOT).split("\\s+")) {
            switch (word) {
                case "" -> {}
                case "vertical" -> plane = ArcSweep.Plane.VERTICAL;
                case "horizontal" -> plane = ArcSweep.Plane.HORIZONTAL;
                case "glow" -> glow = true;
                case "flash" -> flash = true;
                // Replaces the default 70 half-angle with 180.
                case "wide" -> halfAngle = 180.0f;
                default -> {
                    Integer parsed = colour(word);
                    if (parsed == null) {
                        source.arch$sendFailure(class_2561.method_43470("Unknown option: " + word
                                + " (vertical, horizontal, glow, flash, wide, #RRGGBB)"));
                        return 0;
                    }
                    colour = parsed;
                }
            }
        }
        TrailStyle style = TrailStyles.slash(colour);
        if (glow) style = style.withBlend(FxBlend.EMISSIVE);
        // Flipped before the trail is built, so this slash and the next one get opposite backhand
        // values.
        backhand = !backhand;
        Trail trail = Trail.slash(SweepFrameSource.eyes(player, EYE_DROP),
                REACH, halfAngle, backhand, plane,
                SWING_TICKS, FADE_TICKS, style, RANDOM.nextLong());
        FxHandle handle = FxWorld.get().play(trail, FxDensity.FULL);
        if (flash) {
            // Fires in the same world as the trail at age `SWING_TICKS - 1`, which is 5, the last
            // tick of a six-tick swing.
            FxWorld.get().add(new At(SWING_TICKS - 1, handle::flash), FxDensity.FULL);
        }
        return 1;
    }

    /** Runs an action once at a given life tick. */
    private record At(int tick, Runnable action) implements FxShape.Timed {

        /**
         * Reports a life of `tick + 1` ticks so that age `tick` is still reached; for `tick` 0
         * that is a one-tick life.
         */
        @Override
        public int ticks() {
            return tick + 1;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            // Runs only when the age equals `tick` exactly, at most once over the shape's life.
            if (life.age() == tick) action.run();
        }

        /**
         * Draws nothing; the record exists only for its timed action.
         */
        @Override
        public void draw(FxPainter painter, @Nullable class_638 world, FxLife life, float tickDelta) {
        }
    }

    /**
     * Accepts a colour word with or without '#'. The remainder must be exactly six characters
     * parsed in base 16, so "#7fd4ff" gives 0x7FD4FF, "abc" fails on length and "zzzzzz" fails on
     * parsing, both returning null.
     */
    private static @Nullable Integer colour(String word) {
        String hex = word.startsWith("#") ? word.substring(1) : word;
        if (hex.length() != 6) {
            return null;
        }
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
