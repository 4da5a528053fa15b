/*
 * Runs the mods inside one scripted game process. The constructor loads the mods once per JVM,
 * builds a server world and a client world, registers renderers, commands, advancements and
 * structures read from the data folders, fires the start and join events and ticks once. run turns
 * one typed line into an action, and most actions end in tick, which per tick respawns a dead
 * player, mirrors server entities onto client copies through track and settle, ticks both sides,
 * replays the client's uses and attacks on the server and renders a frame. Every action appends
 * tagged lines to out, and drain hands them back with titles, boss bar changes and chat added;
 * quit fires the leave and stop events and saves the player.
 */
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.architectury.event.events.client.ClientCommandRegistrationEvent.ClientCommandSourceStack;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.platform.Platform;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.impl.launch.MixinAgent;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.client.ClientGuiEvent;
import net.minecraft.class_1007;
import net.minecraft.class_1675;
import net.minecraft.class_239;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_286;
import net.minecraft.class_3959;
import net.minecraft.class_897;
import net.minecraft.class_922;
import net.minecraft.class_3966;
import net.minecraft.class_759;
import net.minecraft.class_312;
import net.minecraft.class_1308;
import net.minecraft.class_3730;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_1268;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1865;
import net.minecraft.class_3298;
import net.minecraft.class_5536;
import net.minecraft.class_8059;
import net.minecraft.class_9697;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_3195;
import net.minecraft.class_3213;
import net.minecraft.class_3443;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_161;
import net.minecraft.class_1059;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4280;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5498;
import net.minecraft.class_591;
import net.minecraft.class_5617;
import net.minecraft.class_5603;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_7157;
import net.minecraft.class_8779;
import net.minecraft.class_746;
import net.minecraft.class_898;
import net.minecraft.server.MinecraftServer;

/**
 * The host's part, on the stand-ins: loads the mods, starts an integrated game (a server world and a client
 * world, one player on each side), fires the host's events in the game's order and plays typed lines.
 */
public final class Game {
    /**
     * One fixed light value passed to every entity render and the hand render, so all of them are
     * drawn with the same light.
     */
    private static final int LIGHT = 0xF000F0;
    /**
     * Both players carry this name, and its UTF-8 bytes hashed by nameUUIDFromBytes give the
     * player's UUID, so every run finds the same playerdata file.
     */
    private static final String NAME = "Player";
    /** How far the crosshair reaches from the player's eyes. */
    private static final double REACH = 64;
    /** How far a block may be for the player to use an item on it. */
    private static final double BLOCK_REACH = 4.5;
    /** As in the game, the mods start once a process; each Game is a world opened in it. */
    private static boolean started;

    /**
     * The sides' worlds and the client are fixed for the whole game; only the two players change,
     * replaced on each respawn.
     */
    public final MinecraftServer server;
    public final class_3218 serverWorld;
    public final class_310 client;
    public final class_638 clientWorld;
    public class_3222 serverPlayer;
    public class_746 player;
    /** Vertices drawn in the last frame, per render layer name. */
    public final Map<String, Integer> lastFrame = new LinkedHashMap<>();
    /** The text the HUD drew in the last frame. */
    public final List<String> lastHud = new ArrayList<>();

    private final CommandDispatcher<ClientCommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final CommandDispatcher<class_2168> serverCommands = new CommandDispatcher<>();
    /** The client's copy of each server entity, kept in step after every server tick. */
    private final Map<class_1297, class_1297> tracked = new LinkedHashMap<>();
    /**
     * The boss bar titles last reported, so drain prints a line only when the list changes.
     */
    private final List<String> bossBars = new ArrayList<>();
    /**
     * Entity type to renderer, filled from the mods' factories and the player renderer in the
     * constructor and used by frame.
     */
    private final class_898 renderers = new class_898();
    private final class_1007 playerRenderer;
    private final class_759 hands = new class_759(this.renderers);
    /**
     * Lines collected since the last drain; every action appends here, each with its bracketed
     * tag, and run or quit return them through drain.
     */
    private final List<String> out = new ArrayList<>();
    /** The server's data: the mods' and the packs' data/ folders. */
    private final ClasspathResources data;
    /**
     * The screen frame last announced, so a screen's title and buttons are printed once, when it
     * appears.
     */
    private class_437 shownScreen;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Game(Path gameDir) throws Exception {
        // The thread's context class loader finds the mods and is also used for lang files, data
        // and assets.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Mods mods = new Mods(loader);
        // Mod ids, lang files, mixin reports and the mods' entry points are set up only by the
        // first Game of the JVM; later games reuse them, since the mods keep static state.
        boolean first = !started;
        started = true;
        if (first) {
            // Set before any entry point runs, so a config written there beforehand is in place
            // when the mods read it.
            Platform.configFolder = gameDir.resolve("config");
            for (Mods.Mod mod : mods.all()) {
                Platform.MODS.add(mod.id());
                language(loader, mod.id());
                for (String config : mod.mixins()) {
                    MixinAgent.report(config).forEach(line -> this.out.add("[host] " + mod.id() + ": " + line));
                }
            }
        }
        Path world = gameDir.resolve("world");
        this.server = new MinecraftServer();
        this.serverWorld = new class_3218(this.server, world.resolve("data"));
        this.client = new class_310(gameDir.toFile(), this.server);
        this.clientWorld = new class_638();
        this.client.field_1687 = this.clientWorld;
        this.client.method_1531().method_4616(class_1059.field_17898, new class_1059(class_1059.field_17898));
        this.client.method_1531().method_4616(class_1059.field_5275, new class_1059(class_1059.field_5275));

        if (first) {
            // All "main" entry points run before any "client" one, and only for the first game.
            mods.run("main", loader).forEach(line -> this.out.add("[host] " + line));
            mods.run("client", loader).forEach(line -> this.out.add("[host] " + line));
        }
        // Every renderer factory the mods registered is built and registered here, with feature
        // renderers added through register.
        EntityRendererRegistry.factories().forEach((type, factory) -> register(type,
                factory.method_32166(new class_5617.class_5618())));

        // The player renderer uses the fixed model from playerModel and goes through register like
        // a mod's, so mod feature renderers reach it too.
        this.playerRenderer = new class_1007(new class_591<>(playerModel()));
        register(class_1299.field_6097, this.playerRenderer);
        class_7157 registries = new class_7157() {
        };
        // Commands are registered on both dispatchers; command later tries the client's first.
        CommandRegistrationEvent.EVENT.invoker().register(this.serverCommands, registries, class_2170.class_5364.field_25419);
        ClientCommandRegistrationEvent.EVENT.invoker().register(this.clientCommands, registries);
        Path packs = gameDir.resolve("resourcepacks");
        this.data = new ClasspathResources("data", loader, packs);
        // Each advancement file is added under its id without folder and extension:
        // guardians:advancement/boss/hydra.json becomes guardians:boss/hydra.
        for (class_2960 file : this.data.method_14488("advancement", id -> id.method_12832().endsWith(".json")).keySet()) {
            String path = file.method_12832();
            this.server.method_3851().add(new class_8779(class_2960.method_60655(file.method_12836(),
                    path.substring("advancement/".length(), path.length() - ".json".length())), new class_161(Optional.empty())));
        }
        class_2378<class_3195> structures = this.server.method_30611().method_30530(class_7924.field_41246);
        // Structure files are parsed through the structure codec and registered under their ids
        // the same way; one unreadable file aborts the constructor with that file's id.
        this.data.method_14488("worldgen/structure", id -> id.method_12832().endsWith(".json")).forEach((file, resource) -> {
            String path = file.method_12832();
            try (var reader = resource.method_43039()) {
                class_2378.method_10230(structures, class_2960.method_60655(file.method_12836(),
                        path.substring("worldgen/structure/".length(), path.length() - ".json".length())),
                        class_3195.CODEC.parse(JsonParser.parseReader(reader)).getOrThrow());
            } catch (Exception e) {
                throw new IllegalStateException("Reading " + file + " failed", e);
            }
        });
        // The data reload listeners run once advancements and structures are registered, and the
        // assets listeners once the client's resources are set.
        ReloadListenerRegistry.reload(class_3264.field_14190, this.data);
        // Both sides stand on ground at 64, the height both players are put at.
        this.serverWorld.setGroundLevel(64);
        this.clientWorld.setGroundLevel(64);
        this.client.resources = new ClasspathResources("assets", loader, packs);
        ReloadListenerRegistry.reload(class_3264.field_14188, this.client.resources);
        // SERVER_STARTED fires before any player exists.
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(this.server);

        // A fixed name gives a fixed UUID, so the save written by quit is found again here.
        UUID uuid = UUID.nameUUIDFromBytes(NAME.getBytes(StandardCharsets.UTF_8));
        this.serverPlayer = new class_3222(this.serverWorld, NAME, uuid);
        // The player's own save, with what the mods' mixins wrote into it, is read before anything sees the player join.
        Path saved = world.resolve("playerdata").resolve(uuid + ".dat");
        if (Files.exists(saved)) {
            this.serverPlayer.method_5651(class_2507.read(saved));
        }
        // The position is set after the save is read, so the player always starts at 0.5, 64, 0.5
        // whatever the save held.
        this.serverPlayer.method_5814(0.5, 64, 0.5);
        this.serverWorld.method_8649(this.serverPlayer);
        // Added to the server's player list, where respawn later swaps it in place.
        this.server.method_3760().method_14571().add(this.serverPlayer);
        this.player = new class_746(this.clientWorld, NAME, uuid);
        this.player.method_5814(0.5, 64, 0.5);
        this.clientWorld.method_8649(this.player);
        this.client.field_1724 = this.player;
        this.client.field_1719 = this.player;
        // The client's player has joined before it handles what the server sends on join.
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(this.player);
        PlayerEvent.PLAYER_JOIN.invoker().join(this.serverPlayer);
        // One tick, so tracking and the first frame have happened before the first line is played.
        tick(1);
    }

    /** Registers an entity renderer; as Fabric does, a living-entity renderer, the player's or a mod's, gets the mods' feature renderers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void register(class_1299 type, class_897 renderer) {
        this.renderers.register(type, renderer);
        if (renderer instanceof class_922 living) {
            // Living renderers, the player's included, let the mods add their feature renderers,
            // as they would in Fabric.
            LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(type, living, living::method_4046,
                    new class_5617.class_5618());
        }
    }

    private static void language(ClassLoader loader, String mod) throws Exception {
        // A mod without an English lang file is skipped; keys go into one shared table, so a later
        // mod overwrites an earlier mod's key of the same name.
        try (InputStream in = loader.getResourceAsStream("assets/" + mod + "/lang/en_us.json")) {
            if (in == null) {
                return;
            }
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                class_2561.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    /** The player model's parts, with the sizes of the game's player. */
    private static class_630 playerModel() {
        // Parts keyed by the names the player model looks up; each entry gives a cuboid's corner
        // and size and then its pivot.
        Map<String, class_630> parts = new LinkedHashMap<>();
        parts.put("head", part(-4, -8, -4, 8, 8, 8, 0, 0, 0));
        parts.put("body", part(-4, 0, -2, 8, 12, 4, 0, 0, 0));
        parts.put("right_arm", part(-3, -2, -2, 4, 12, 4, -5, 2, 0));
        parts.put("left_arm", part(-1, -2, -2, 4, 12, 4, 5, 2, 0));
        parts.put("right_leg", part(-2, 0, -2, 4, 12, 4, -1.9f, 12, 0));
        parts.put("left_leg", part(-2, 0, -2, 4, 12, 4, 1.9f, 12, 0));
        parts.put("right_sleeve", part(-3, -2, -2, 4, 12, 4, -5, 2, 0));
        parts.put("left_sleeve", part(-1, -2, -2, 4, 12, 4, 5, 2, 0));
        parts.put("hat", part(-4, -8, -4, 8, 8, 8, 0, 0, 0));
        parts.put("jacket", part(-4, 0, -2, 8, 12, 4, 0, 0, 0));
        return new class_630(List.of(), parts);
    }

    /**
     * One cuboid of size dx, dy, dz at corner x, y, z with every face of the direction enum, on a
     * 64 by 64 texture and with no children.
     */
    private static class_630 part(float x, float y, float z, float dx, float dy, float dz, float px, float py, float pz) {
        class_630 part = new class_630(List.of(new class_630.class_628(0, 0, x, y, z, dx, dy, dz, 0, 0, 0, false, 64, 64,
                java.util.EnumSet.allOf(net.minecraft.class_2350.class))), Map.of());
        // The same unrotated pivot goes through both calls.
        part.method_41918(class_5603.method_32091(px, py, pz, 0, 0, 0));
        part.method_32085(class_5603.method_32091(px, py, pz, 0, 0, 0));
        return part;
    }

    /** Plays one typed line and returns what the player would see. */
    public List<String> run(String line) {
        // Trimmed and split on whitespace; an empty line yields one empty word, which the empty
        // case accepts, so run("") only drains.
        String[] words = line.trim().split("\\s+");
        try {
            // Tested on the untrimmed line, so only a line whose very first character is a slash
            // is a command.
            if (line.startsWith("/")) {
                command(line.substring(1));
            } else {
                switch (words[0]) {
                    case "" -> {
                    }
                    case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                    case "key" -> key(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                    case "draw" -> draw(java.util.Arrays.copyOfRange(words, 1, words.length));
                    // Everything after "click " is the label, so a label may contain spaces.
                    case "click" -> click(line.trim().substring(6).trim());
                    case "look" -> look(new class_243(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3])));
                    case "frame" -> this.out.add("[frame] " + this.lastFrame);
                    case "hud" -> {
                        this.out.add("[hud] Health " + this.player.method_6032());
                        this.lastHud.forEach(text -> this.out.add("[hud] " + text));
                    }
                    // Fewer than five words puts the entity three blocks along the server player's
                    // look from its position.
                    case "summon" -> summon(class_2960.method_12829(words[1]), words.length > 4
                            ? new class_243(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]))
                            : this.serverPlayer.method_19538().method_1019(this.serverPlayer.method_5828(1f).method_1021(3)));
                    case "give" -> give(class_2960.method_12829(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                    case "use" -> use(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                    case "place" -> place(class_2960.method_12829(words[1]));
                    case "attack" -> attack();
                    case "apply" -> apply(class_2960.method_12829(words[1]));
                    case "smith" -> smith(class_2960.method_12829(words[1]), class_2960.method_12829(words[2]),
                            class_2960.method_12829(words[3]));
                    default -> this.out.add("[host] Unknown action: " + words[0]);
                }
            }
        } catch (Exception e) {
            // Any exception, a missing word or a bad number included, becomes one failure line, so
            // a script goes on with its next line.
            this.out.add("[failure] " + e);
        }
        // Drained even after a failure, so what was printed before it is still returned.
        return drain();
    }

    private void command(String command) {
        // Client commands report success as chat lines and failures as failure lines.
        ClientCommandSourceStack source = new ClientCommandSourceStack() {
            @Override
            public void arch$sendSuccess(Supplier<class_2561> message, boolean broadcastToAdmins) {
                Game.this.out.add("[chat] " + message.get().getString());
            }

            @Override
            public void arch$sendFailure(class_2561 message) {
                Game.this.out.add("[failure] " + message.getString());
            }

            @Override
            public class_746 arch$getPlayer() {
                return Game.this.player;
            }

            @Override
            public class_638 arch$getLevel() {
                return Game.this.clientWorld;
            }
        };
        try {
            // The first word is looked up among the client command roots; a client command wins
            // over a server command of the same name. Server commands run as the server player, at
            // its position, with permission level 4.
            if (this.clientCommands.getRoot().getChild(command.split(" ")[0]) != null) {
                this.clientCommands.execute(command, source);
            } else {
                this.serverCommands.execute(command, new class_2168(this.serverWorld, this.serverPlayer.method_19538(), 4,
                        this.serverPlayer));
            }
        } catch (CommandSyntaxException e) {
            // Only syntax errors are reported here; other exceptions reach run.
            this.out.add("[failure] " + e.getMessage());
        }
        // A frame without a tick, so a screen a command opened is announced in this line's output.
        frame();
    }

    /** Runs game ticks, each followed by a rendered frame. */
    public void tick(int ticks) {
        // Per tick the server runs first and the client follows, then the client's queued uses and
        // attacks are replayed on the server, then CLIENT_POST fires and a frame is drawn.
        for (int i = 0; i < ticks; i++) {
            // A dead player respawns (the death screen's Respawn) before the server's next tick.
            if (this.serverPlayer.method_29504()) {
                respawn();
            }
            // As in the game, an entity added since the last tick (a command, a use) is tracked before it first ticks.
            track();
            this.server.method_3748(() -> true);
            // The client hears of the player's health, as from the game's health packet.
            this.player.method_6033(this.serverPlayer.method_6032());
            // The client reads what the server sent this tick, then ticks: a living copy moves to the reported spot in its own tick.
            track();
            this.clientWorld.method_18765(() -> true);
            // Run after the client tick, once copies have had their own move.
            settle();
            this.client.method_1508();
            // One server-side use for each use the client sent during its tick.
            for (class_1268 hand : this.client.field_1761.drainSent()) {
                useOnServer();
            }
            // Each attack the client sent carries the entity id that attackOnServer looks up.
            for (int id : this.client.field_1761.drainAttacks()) {
                attackOnServer(id);
            }
            ClientTickEvent.CLIENT_POST.invoker().tick(this.client);
            frame();
        }
    }

    /**
     * Presses a key binding, by its name in the lang file or its translation key, and holds it down for that many ticks;
     * the game's own F5 and sneak keys switch the perspective and sneaking.
     */
    private void key(String name, int ticks) {
        if (name.equals("key.togglePerspective")) {
            class_5498 now = this.client.field_1690.method_31044();
            // Cycles through the perspective values; after the last one it wraps to the first.
            this.client.field_1690.method_31043(class_5498.values()[(now.ordinal() + 1) % class_5498.values().length]);
        } else if (name.equals("key.sneak")) {
            // Sneaking is toggled, not held, and set on both sides together.
            boolean sneaking = !this.player.method_5715();
            this.player.method_5660(sneaking);
            this.serverPlayer.method_5660(sneaking);
            this.out.add("[host] " + (sneaking ? "Sneaking" : "Standing"));
        } else {
            // A binding matches by its translation key or by its translated name, ignoring case
            // and reading underscores as spaces: "open_map" matches "Open Map".
            class_304 binding = KeyMappingRegistry.mappings().stream()
                    .filter(k -> k.method_1431().equals(name)
                            || class_2561.method_43471(k.method_1431()).getString().equalsIgnoreCase(name.replace('_', ' ')))
                    .findFirst().orElse(null);
            if (binding == null) {
                this.out.add("[host] No key binding named " + name);
                return;
            }
            // Held down and pressed once, kept down for the given ticks, then released; the final
            // tick lets the release be seen, and it runs after the perspective and sneak switches
            // too.
            binding.method_23481(true);
            binding.press();
            tick(ticks);
            binding.method_23481(false);
        }
        tick(1);
    }

    /** Moves the mouse through these screen points ("x,y") with the left button held. */
    private void draw(String[] points) {
        class_312 mouse = this.client.field_1729;
        long window = this.client.method_22683().method_4490();
        double scale = this.client.method_22683().method_4495();
        // Points are in GUI units and scaled to window pixels: "10,20" at scale 2 moves to 20, 40.
        // The button goes down after the first move and up after the last.
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            mouse.method_1600(window, Double.parseDouble(xy[0]) * scale, Double.parseDouble(xy[1]) * scale);
            if (i == 0) {
                mouse.method_1601(window, 0, 1, 0);
            }
        }
        mouse.method_1601(window, 0, 0, 0);
        mouse.method_1606();
        tick(1);
    }

    /** Presses the open screen's button with this label. */
    private void click(String label) {
        class_437 screen = this.client.field_1755;
        if (screen == null) {
            this.out.add("[host] No screen is open");
            return;
        }
        for (class_364 child : screen.method_25396()) {
            // Only the first button with this exact label counts; when its field_22763 is false it
            // is not pressed, but a tick still runs.
            if (child instanceof class_4185 button && button.method_25369().getString().equals(label)) {
                if (button.field_22763) {
                    button.method_25306();
                }
                tick(1);
                return;
            }
            if (child instanceof class_4280<?> list) {
                for (class_4280.class_4281<?> entry : list.method_25396()) {
                    // List entries match when their narration ends with the label.
                    if (entry.method_37006().getString().endsWith(label)) {
                        entry.method_25402(0, 0, 0);
                        tick(1);
                        return;
                    }
                }
            }
        }
        this.out.add("[host] No button labelled " + label);
    }

    /** Turns the player to face a point. */
    private void look(class_243 at) {
        class_243 eyes = this.player.method_33571();
        class_243 to = at.method_1020(eyes);
        // Yaw is atan2(−dx, dz) in degrees: a point straight along +z gives 0, one along +x gives
        // −90. Pitch is minus the angle above level, so a point straight up gives −90.
        float yaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(to.field_1351, Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350)));
        // Both sides face the same way, so server-side uses and attacks aim where the client
        // looks.
        for (class_1657 side : List.<class_1657>of(this.player, this.serverPlayer)) {
            side.method_36456(yaw);
            side.method_36457(pitch);
        }
        crosshair();
        class_1297 target = this.client.field_1692;
        this.out.add("[host] Looking at " + (target != null ? target.method_5477().getString()
                : this.client.field_1765.method_17783() == class_239.class_240.field_1332 ? "a block" : "nothing"));
        tick(1);
    }

    /**
     * What is under the crosshair, as the game finds it each frame: along the player's look from the eyes, the first block
     * in the way, or an entity nearer than that.
     */
    private void crosshair() {
        class_243 eyes = this.player.method_5836(1f);
        class_243 look = this.player.method_5828(1f);
        // The ray runs REACH blocks, 64, from the eyes along the look.
        class_243 end = eyes.method_1019(look.method_1021(REACH));
        class_3965 block = this.clientWorld.method_17742(new class_3959(eyes, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this.player));
        // The entity search stops at the block hit, or at the ray's end when nothing was hit.
        class_243 stop = block.method_17783() == class_239.class_240.field_1333 ? end : block.method_17784();
        // Candidates come from the player's box swept to the stop point and grown by 1, filtered
        // by method_7325 and method_5863, within the squared distance to the stop point, so only
        // an entity nearer than the block can be picked.
        class_3966 entity = class_1675.method_18075(this.player, eyes, stop,
                this.player.method_5829().method_18804(stop.method_1020(eyes)).method_1014(1.0),
                candidate -> !candidate.method_7325() && candidate.method_5863(), eyes.method_1025(stop));
        this.client.field_1692 = entity != null ? entity.method_17782() : null;
        // An entity hit replaces the block result, which may itself be a miss.
        this.client.field_1765 = entity != null ? entity : block;
    }

    /** Renders one frame: the entities, the world render events and the open screen; counts the vertices drawn. */
    private void frame() {
        // The crosshair is recomputed every frame, as entities and the player move between ticks.
        crosshair();
        float delta = 1f;
        this.client.method_60646().setTickDelta(delta);
        // In first person the local player is skipped in the entity pass and its hands are drawn
        // afterwards instead.
        boolean firstPerson = this.client.field_1690.method_31044().method_31034();
        class_4184 camera = this.client.field_1773.method_19418();
        camera.method_19321(this.clientWorld, this.player, !firstPerson, false, delta);
        class_4587 matrices = new class_4587();
        class_4597.class_4598 consumers = this.client.method_22940().method_23000();
        class_243 cam = camera.method_19326();
        for (class_1297 entity : this.clientWorld.method_18112()) {
            if (entity != this.player || !firstPerson) {
                // Entities are drawn at their position relative to the camera.
                class_243 at = entity.method_30950(delta).method_1020(cam);
                this.renderers.render(entity, at.field_1352, at.field_1351, at.field_1350, entity.method_5705(delta), delta,
                        matrices, consumers, LIGHT);
            }
        }
        WorldRenderContext context = new WorldRenderContext(matrices, consumers, camera, this.client.method_60646());
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(context);
        WorldRenderEvents.LAST.invoker().onLast(context);
        if (firstPerson) {
            this.hands.method_22976(delta, matrices, consumers, this.player, LIGHT);
        }
        class_332 hud = new class_332(this.client, consumers);
        ClientGuiEvent.RENDER_HUD.invoker().renderHud(hud, this.client.method_60646());
        // The HUD text replaces the previous frame's, so lastHud holds only this frame's text.
        this.lastHud.clear();
        this.lastHud.addAll(hud.texts());
        class_437 screen = this.client.field_1755;
        if (screen != null) {
            screen.method_25394(new class_332(this.client, consumers), 0, 0, delta);
        }
        // After drawing, vertex counts are merged by layer name, so layers whose names match are
        // summed, and the counts are cleared so the next frame starts from zero.
        consumers.method_22993();
        this.lastFrame.clear();
        for (Map.Entry<class_1921, Integer> drawn : consumers.drawn().entrySet()) {
            this.lastFrame.merge(drawn.getKey().toString(), drawn.getValue(), Integer::sum);
        }
        consumers.drawn().clear();
        // What was drawn straight from a built buffer with the current shader, outside any render layer.
        int immediate = class_286.drainVertices();
        if (immediate > 0) {
            this.lastFrame.put("immediate", immediate);
        }
        // A screen is announced only when it differs from the last one; a screen closing just
        // resets the record without a line.
        if (screen != this.shownScreen) {
            this.shownScreen = screen;
            if (screen != null) {
                List<String> buttons = new ArrayList<>();
                for (class_364 child : screen.method_25396()) {
                    if (child instanceof class_4185 button) {
                        buttons.add(button.method_25369().getString());
                    } else if (child instanceof class_4280<?> list) {
                        list.method_25396().forEach(entry -> buttons.add(entry.method_37006().getString()));
                    }
                }
                this.out.add("[screen] " + screen.method_25440().getString() + " " + buttons);
            }
        }
    }

    /** Leaves the game: the client and the server see the player quit; the player and the world's saved data are saved. */
    public List<String> quit() throws IOException {
        // The quit events fire before the player is written, so what they change on the player is
        // in the save the constructor reads next time.
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(this.player);
        PlayerEvent.PLAYER_QUIT.invoker().quit(this.serverPlayer);
        Path world = this.client.field_1697.toPath().resolve("world");
        class_2507.write(this.serverPlayer.method_5647(new class_2487()),
                world.resolve("playerdata").resolve(this.serverPlayer.method_5667() + ".dat"));
        // Stopping fires, the world's saved data is written, the level unloads, then stopped
        // fires.
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this.server);
        this.serverWorld.method_17983().save();
        LifecycleEvent.SERVER_LEVEL_UNLOAD.invoker().act(this.serverWorld);
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(this.server);
        return drain();
    }

    /** Spawns an entity of this type on the server; the client gets its copy on the next tick. */
    private void summon(class_2960 id, class_243 at) {
        // An unknown type prints a failure and skips the tick.
        class_1299<?> type = class_7923.field_41177.method_10223(id);
        if (type == null) {
            this.out.add("[failure] Unknown entity type: " + id);
            return;
        }
        class_1297 entity = type.method_5883(this.serverWorld);
        // The entity's yaw is the player's plus 180, so it faces the player.
        entity.method_5808(at.field_1352, at.field_1351, at.field_1350, this.serverPlayer.method_36454() + 180, 0);
        if (entity instanceof class_1308 mob) {
            // A mob is initialised with class_3730.field_16459 and the local difficulty at its
            // block before it is added.
            mob.method_5943(this.serverWorld, this.serverWorld.method_8404(mob.method_24515()), class_3730.field_16459, null);
        }
        this.serverWorld.method_8649(entity);
        this.out.add("[host] Summoned " + entity.method_5477().getString() + " #" + entity.method_5628());
        // The tick gives the entity its client copy before the line returns.
        tick(1);
    }

    /** The game's entity tracker: every server entity has a client copy with its id, position and tracked data. */
    private void track() {
        for (class_1297 entity : this.serverWorld.method_18112()) {
            // Players are skipped, as each side already has its own; a new entity gets a client
            // copy sharing its id and UUID.
            if (entity instanceof class_1657 || this.tracked.containsKey(entity)) {
                continue;
            }
            class_1297 copy = entity.method_5864().method_5883(this.clientWorld);
            copy.method_5838(entity.method_5628());
            copy.method_5826(entity.method_5667());
            this.clientWorld.addEntity(copy);
            this.tracked.put(entity, copy);
        }
        this.tracked.entrySet().removeIf(pair -> {
            class_1297 entity = pair.getKey();
            class_1297 copy = pair.getValue();
            // A living copy that has already ticked is told the server's spot and reaches it in
            // its own tick; a new or non-living copy is placed at once.
            if (copy instanceof class_1309 livingCopy && copy.field_6012 > 0) {
                livingCopy.method_5759(entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_36454(),
                        entity.method_5695(1f), 1);
            } else {
                copy.method_5808(entity.method_23317(), entity.method_23318(), entity.method_23321(), entity.method_36454(),
                        entity.method_5695(1f));
            }
            copy.method_18799(entity.method_18798());
            // All tracked data values are copied across each time.
            copy.method_5841().method_12779(entity.method_5841().method_12781());
            if (entity instanceof class_1309 living && copy instanceof class_1309 livingCopy) {
                livingCopy.field_6283 = living.field_6283;
                livingCopy.field_6235 = living.field_6235;
                livingCopy.field_6241 = living.field_6241;
                // Held items and the mob's attacking flag reach the client as they do in the game.
                for (class_1304 slot : class_1304.values()) {
                    livingCopy.method_5673(slot, living.method_6118(slot));
                }
                if (entity instanceof class_1308 mob && copy instanceof class_1308 mobCopy) {
                    mobCopy.method_19540(mob.method_6510());
                }
            }
            // A removed server entity removes its copy and drops out of the map.
            if (entity.method_31481()) {
                copy.method_31472();
            }
            return entity.method_31481();
        });
    }

    /** A living copy whose own tick did not take it to where the server reported it is put there. */
    private void settle() {
        // Any copy, living or not, that is not exactly at the server's spot after the client tick
        // is moved there, so both sides agree before the frame.
        this.tracked.forEach((entity, copy) -> {
            if (copy.method_23317() != entity.method_23317() || copy.method_23318() != entity.method_23318()
                    || copy.method_23321() != entity.method_23321()) {
                copy.method_5814(entity.method_23317(), entity.method_23318(), entity.method_23321());
            }
        });
    }

    /** Puts a stack of this item in the player's main hand, on both sides. */
    private void give(class_2960 id, int count) {
        if (class_7923.field_41178.method_10223(id) == null) {
            this.out.add("[failure] Unknown item: " + id);
            return;
        }
        // Replaces the main-hand stack on both sides with a separate new stack of that count.
        this.serverPlayer.method_5673(class_1304.field_6173, new class_1799(class_7923.field_41178.method_10223(id), count));
        this.player.method_5673(class_1304.field_6173, new class_1799(class_7923.field_41178.method_10223(id), count));
        this.out.add("[host] Holding " + count + " " + id);
    }

    /** Right-click with the held item, held down for that many ticks: the client uses it and the server plays the use. */
    private void use(int ticks) {
        class_312 mouse = this.client.field_1729;
        long window = this.client.method_22683().method_4490();
        // The right button is held for the given ticks, during which the client queues its uses,
        // then released.
        mouse.method_1601(window, 1, 1, 0);
        tick(ticks);
        mouse.method_1601(window, 1, 0, 0);
        // Letting go stops using the item (a shield is lowered), as the game's release does.
        this.serverPlayer.method_6075();
        tick(1);
    }

    /** Left-click with the held item: the client attacks the entity under the crosshair, and the server plays the attack. */
    private void attack() {
        class_312 mouse = this.client.field_1729;
        long window = this.client.method_22683().method_4490();
        // Pressed and released before the tick, which sends the attack and has the server play it.
        mouse.method_1601(window, 0, 1, 0);
        mouse.method_1601(window, 0, 0, 0);
        tick(1);
    }

    /** The server's side of an attack: the server player attacks the server's entity with that id and swings its arm. */
    private void attackOnServer(int id) {
        class_1297 target = this.serverWorld.method_8469(id);
        // The target may be gone by the time the server acts; it is then skipped without a line.
        if (target == null) {
            return;
        }
        this.serverPlayer.method_7324(target);
        this.serverPlayer.method_6104(class_1268.field_5808);
        this.out.add("[host] Attacked " + target.method_5477().getString()
                + (target instanceof class_1309 living ? ": health " + living.method_6032() : ""));
    }

    /**
     * The game's respawn: a new server player takes the dead one's place under its id and the mods carry over what they
     * keep (PLAYER_CLONE, then PLAYER_RESPAWN); the client gets a new player (CLIENT_PLAYER_RESPAWN). Both stand at the spawn.
     */
    private void respawn() {
        class_3222 old = this.serverPlayer;
        // The old player is removed first, then replaced by one keeping its id and UUID, so client
        // copies and saves still match it.
        old.method_5650(class_1297.class_5529.field_26998);
        this.serverPlayer = new class_3222(this.serverWorld, NAME, old.method_5667());
        this.serverPlayer.method_5838(old.method_5628());
        this.serverPlayer.method_5814(0.5, 64, 0.5);
        // PLAYER_CLONE fires before the new player enters the world, PLAYER_RESPAWN after it has
        // taken the old one's place in the list, at the same index.
        PlayerEvent.PLAYER_CLONE.invoker().clone(old, this.serverPlayer, false);
        this.serverWorld.method_18215(this.serverPlayer);
        List<class_3222> players = this.server.method_3760().method_14571();
        players.set(players.indexOf(old), this.serverPlayer);
        PlayerEvent.PLAYER_RESPAWN.invoker().respawn(this.serverPlayer, false, class_1297.class_5529.field_26998);
        class_746 oldClient = this.player;
        oldClient.method_31472();
        this.player = new class_746(this.clientWorld, NAME, oldClient.method_5667());
        this.player.method_5838(oldClient.method_5628());
        this.player.method_5814(0.5, 64, 0.5);
        this.clientWorld.addEntity(this.player);
        this.client.field_1724 = this.player;
        this.client.field_1719 = this.player;
        ClientPlayerEvent.CLIENT_PLAYER_RESPAWN.invoker().respawn(oldClient, this.player);
        // The chat keeps what was said and not yet shown (the death message).
        old.drainMessages().forEach(message -> this.serverPlayer.method_7353(message.text(), message.actionBar()));
        oldClient.drainMessages().forEach(message -> this.player.method_7353(message.text(), message.actionBar()));
    }

    /** Right-clicks a stack of this item, taken on the cursor, onto the held stack in the inventory, on both sides. */
    private void apply(class_2960 id) {
        class_1792 item = class_7923.field_41178.method_10223(id);
        if (item == null) {
            this.out.add("[failure] Unknown item: " + id);
            return;
        }
        boolean taken = false;
        // Each side gets its own fresh cursor stack; the report below depends only on the server
        // side, the last one tried.
        for (class_1657 side : List.<class_1657>of(this.player, this.serverPlayer)) {
            class_1799 held = side.method_6047();
            // A one-element array lets the callback replace the cursor stack.
            class_1799[] cursor = {new class_1799(item)};
            taken = !held.method_7960() && held.method_7909().method_31566(held, cursor[0], new class_1735(), class_5536.field_27014,
                    side, stack -> {
                        cursor[0] = stack;
                        return true;
                    });
        }
        if (!taken) {
            this.out.add("[host] The held stack takes no " + id);
        }
    }

    /**
     * A smithing table: new stacks of the template, base and addition go through the smithing recipes of the data
     * (data/<namespace>/recipe/*.json, read by the serializer their type names); the result goes to the hand.
     */
    private void smith(class_2960 template, class_2960 base, class_2960 addition) throws Exception {
        // Any unknown id stops the attempt before a recipe is read.
        List<class_1799> stacks = new ArrayList<>();
        for (class_2960 id : List.of(template, base, addition)) {
            if (class_7923.field_41178.method_10223(id) == null) {
                this.out.add("[failure] Unknown item: " + id);
                return;
            }
            stacks.add(new class_1799(class_7923.field_41178.method_10223(id)));
        }
        class_9697 input = new class_9697(stacks.get(0), stacks.get(1), stacks.get(2));
        // Recipe files are read in listing order, pack files first, and the first smithing recipe
        // that matches wins; a file whose type names no serializer is skipped, and one that fails
        // to decode ends the attempt through run's failure line.
        for (class_3298 file : this.data.method_14488("recipe", id -> id.method_12832().endsWith(".json")).values()) {
            JsonObject json;
            try (var reader = file.method_43039()) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            class_1865<?> serializer = class_7923.field_41189.method_10223(class_2960.method_12829(json.get("type").getAsString()));
            if (serializer != null && serializer.method_53736().decode(json).getOrThrow() instanceof class_8059 recipe
                    && recipe.method_8115(input, this.serverWorld)) {
                class_1799 result = recipe.method_8116(input, this.serverWorld.method_30349());
                this.serverPlayer.method_5673(class_1304.field_6173, result);
                // The client gets a copy, so the two sides never hold one stack.
                this.player.method_5673(class_1304.field_6173, result.method_7972());
                this.out.add("[host] Smithed " + result.method_7964().getString());
                return;
            }
        }
        this.out.add("[host] No smithing recipe takes these");
    }

    /** The server's side of a right-click: on the block under the crosshair (within reach), else in the air. */
    private void useOnServer() {
        class_1799 stack = this.serverPlayer.method_6047();
        // With an empty hand nothing happens.
        if (stack.method_7960()) {
            return;
        }
        // The client sends the block under its crosshair, when one lies within the player's reach.
        if (this.client.field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                && hit.method_17784().method_1025(this.serverPlayer.method_33571()) <= BLOCK_REACH * BLOCK_REACH) {
            class_1269 result = stack.method_7909().method_7884(new class_1838(this.serverWorld, this.serverPlayer,
                    class_1268.field_5808, stack, hit));
            // A result of class_1269.field_5811 falls through to the use in the air.
            if (result != class_1269.field_5811) {
                this.out.add("[host] Used " + class_7923.field_41178.method_10221(stack.method_7909()) + " on a block: " + result);
                return;
            }
        }
        // A listener that interrupts the click ends the use before the item's own use.
        if (InteractionEvent.RIGHT_CLICK_ITEM.invoker().click(this.serverPlayer, class_1268.field_5808).interruptsFurtherEvaluation()) {
            return;
        }
        var result = stack.method_7909().method_7836(this.serverWorld, this.serverPlayer, class_1268.field_5808);
        // The hand takes whatever stack the use returned.
        this.serverPlayer.method_5673(class_1304.field_6173, result.method_5466());
        this.out.add("[host] Used " + class_7923.field_41178.method_10221(stack.method_7909()) + ": " + result.method_5467());
    }

    /** Generates a structure next to the player (four chunks east); a structure may refuse the spot. */
    private void place(class_2960 id) {
        class_3195 structure = this.server.method_30611().method_30530(class_7924.field_41246).method_10223(id);
        if (structure == null) {
            this.out.add("[failure] Unknown structure: " + id);
            return;
        }
        // The feet's block is shifted right by 4 to get its chunk, then 4 chunks further along x:
        // feet at 0.5, 64, 0.5 place in chunk 4, 0.
        class_2338 feet = class_2338.method_49638(this.serverPlayer.method_19538());
        List<class_3443> pieces = structure.placeAt(this.serverWorld,
                new class_1923((feet.method_10263() >> 4) + 4, feet.method_10260() >> 4), id.hashCode());
        this.out.add(pieces.isEmpty() ? "[failure] " + id + " refuses this spot"
                : "[host] Placed " + id + ": " + pieces.size() + " pieces");
    }

    private List<String> drain() {
        // Title and subtitle packets are reported, then cleared, so none is printed twice.
        for (var packet : this.serverPlayer.field_13987.sent) {
            if (packet instanceof class_5904 title) {
                this.out.add("[title] " + title.text().getString());
            } else if (packet instanceof class_5903 subtitle) {
                this.out.add("[subtitle] " + subtitle.text().getString());
            }
        }
        this.serverPlayer.field_13987.sent.clear();
        List<String> bars = new ArrayList<>();
        for (class_3213 bar : class_3213.shownTo(this.serverPlayer)) {
            bars.add(bar.method_5414().getString());
        }
        // Boss bars are reported only when their titles change from the last report.
        if (!bars.equals(this.bossBars)) {
            this.out.add("[boss bar] " + bars);
            this.bossBars.clear();
            this.bossBars.addAll(bars);
        }
        // Server player messages come before the client player's.
        for (class_1657 side : List.<class_1657>of(this.serverPlayer, this.player)) {
            for (class_1657.Message message : side.drainMessages()) {
                this.out.add((message.actionBar() ? "[action bar] " : "[chat] ") + message.text().getString());
            }
        }
        // Copied before clearing, so the caller owns the returned list.
        List<String> lines = new ArrayList<>(this.out);
        this.out.clear();
        return lines;
    }
}
