package host;

import com.google.gson.JsonElement;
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

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
import net.minecraft.class_1007;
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
    private static final int LIGHT = 0xF000F0;
    private static final String NAME = "Player";

    public final MinecraftServer server;
    public final class_3218 serverWorld;
    public final class_310 client;
    public final class_638 clientWorld;
    public final class_3222 serverPlayer;
    public final class_746 player;
    /** Vertices drawn in the last frame, per render layer name. */
    public final Map<String, Integer> lastFrame = new LinkedHashMap<>();

    private final CommandDispatcher<ClientCommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final class_898 renderers = new class_898();
    private final class_1007 playerRenderer;
    private final List<String> out = new ArrayList<>();
    private class_437 shownScreen;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Game(Path gameDir) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Mods mods = new Mods(loader);
        Platform.configFolder = gameDir.resolve("config");
        for (Mods.Mod mod : mods.all()) {
            Platform.MODS.add(mod.id());
            language(loader, mod.id());
            for (String config : mod.mixins()) {
                MixinAgent.report(config).forEach(line -> this.out.add("[host] " + mod.id() + ": " + line));
            }
        }
        this.server = new MinecraftServer();
        this.serverWorld = new class_3218(this.server);
        this.client = new class_310(gameDir.toFile(), this.server);
        this.clientWorld = new class_638();
        this.client.field_1687 = this.clientWorld;
        this.client.method_1531().method_4616(class_1059.field_17898, new class_1059(class_1059.field_17898));
        this.client.method_1531().method_4616(class_1059.field_5275, new class_1059(class_1059.field_5275));

        mods.run("main", loader);
        mods.run("client", loader);

        this.playerRenderer = new class_1007(new class_591<>(playerModel()));
        this.renderers.register((class_1299) class_1299.field_6097, this.playerRenderer);
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(class_1299.field_6097,
                this.playerRenderer, this.playerRenderer::method_4046, new class_5617.class_5618());
        ClientCommandRegistrationEvent.EVENT.invoker().register(this.clientCommands, new class_7157() {
        });
        ClasspathResources data = new ClasspathResources("data", loader);
        for (class_2960 file : data.method_14488("advancement", id -> id.method_12832().endsWith(".json")).keySet()) {
            String path = file.method_12832();
            this.server.method_3851().add(new class_8779(class_2960.method_60655(file.method_12836(),
                    path.substring("advancement/".length(), path.length() - ".json".length())), new class_161(Optional.empty())));
        }
        ReloadListenerRegistry.reload(class_3264.field_14190, data);
        this.client.resources = new ClasspathResources("assets", loader);
        ReloadListenerRegistry.reload(class_3264.field_14188, this.client.resources);
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(this.server);

        UUID uuid = UUID.nameUUIDFromBytes(NAME.getBytes(StandardCharsets.UTF_8));
        this.serverPlayer = new class_3222(this.serverWorld, NAME, uuid);
        this.serverPlayer.method_5814(0.5, 64, 0.5);
        this.serverWorld.method_8649(this.serverPlayer);
        this.server.method_3760().method_14571().add(this.serverPlayer);
        this.player = new class_746(this.clientWorld, NAME, uuid);
        this.player.method_5814(0.5, 64, 0.5);
        this.clientWorld.method_8649(this.player);
        this.client.field_1724 = this.player;
        this.client.field_1719 = this.player;
        PlayerEvent.PLAYER_JOIN.invoker().join(this.serverPlayer);
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(this.player);
        tick(1);
    }

    private static void language(ClassLoader loader, String mod) throws Exception {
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
        Map<String, class_630> parts = new LinkedHashMap<>();
        parts.put("head", part(-4, -8, -4, 8, 8, 8, 0, 0, 0));
        parts.put("body", part(-4, 0, -2, 8, 12, 4, 0, 0, 0));
        parts.put("right_arm", part(-3, -2, -2, 4, 12, 4, -5, 2, 0));
        parts.put("left_arm", part(-1, -2, -2, 4, 12, 4, 5, 2, 0));
        parts.put("right_leg", part(-2, 0, -2, 4, 12, 4, -1.9f, 12, 0));
        parts.put("left_leg", part(-2, 0, -2, 4, 12, 4, 1.9f, 12, 0));
        parts.put("right_sleeve", part(-3, -2, -2, 4, 12, 4, -5, 2, 0));
        parts.put("left_sleeve", part(-1, -2, -2, 4, 12, 4, 5, 2, 0));
        return new class_630(List.of(), parts);
    }

    private static class_630 part(float x, float y, float z, float dx, float dy, float dz, float px, float py, float pz) {
        class_630 part = new class_630(List.of(new class_630.class_628(0, 0, x, y, z, dx, dy, dz, 0, 0, 0, false, 64, 64,
                java.util.EnumSet.allOf(net.minecraft.class_2350.class))), Map.of());
        part.method_41918(class_5603.method_32091(px, py, pz, 0, 0, 0));
        part.method_32085(class_5603.method_32091(px, py, pz, 0, 0, 0));
        return part;
    }

    /** Plays one typed line and returns what the player would see. */
    public List<String> run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                command(line.substring(1));
            } else {
                switch (words[0]) {
                    case "" -> {
                    }
                    case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                    case "key" -> key(words[1]);
                    case "click" -> click(line.trim().substring(6).trim());
                    case "look" -> look(new class_243(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3])));
                    case "frame" -> this.out.add("[frame] " + this.lastFrame);
                    default -> this.out.add("[host] Unknown action: " + words[0]);
                }
            }
        } catch (Exception e) {
            this.out.add("[failure] " + e);
        }
        return drain();
    }

    private void command(String command) {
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
            this.clientCommands.execute(command, source);
        } catch (CommandSyntaxException e) {
            this.out.add("[failure] " + e.getMessage());
        }
        frame();
    }

    /** Runs game ticks, each followed by a rendered frame. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.server.method_3748(() -> true);
            this.clientWorld.method_18765(() -> true);
            ClientTickEvent.CLIENT_POST.invoker().tick(this.client);
            frame();
        }
    }

    /** Presses a key binding once, by its name in the lang file or its translation key, and runs the tick that reads it. */
    private void key(String name) {
        if (name.equals("key.togglePerspective")) {
            class_5498 now = this.client.field_1690.method_31044();
            this.client.field_1690.method_31043(class_5498.values()[(now.ordinal() + 1) % class_5498.values().length]);
        } else {
            class_304 binding = KeyMappingRegistry.mappings().stream()
                    .filter(k -> k.method_1431().equals(name)
                            || class_2561.method_43471(k.method_1431()).getString().equalsIgnoreCase(name.replace('_', ' ')))
                    .findFirst().orElse(null);
            if (binding == null) {
                this.out.add("[host] No key binding named " + name);
                return;
            }
            binding.press();
        }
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
            if (child instanceof class_4185 button && button.method_25369().getString().equals(label)) {
                if (button.field_22763) {
                    button.method_25306();
                }
                tick(1);
                return;
            }
            if (child instanceof class_4280<?> list) {
                for (class_4280.class_4281<?> entry : list.method_25396()) {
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

    /** Turns the player to face a point; the nearest other entity near that line is under the crosshair. */
    private void look(class_243 at) {
        class_243 eyes = this.player.method_33571();
        class_243 to = at.method_1020(eyes);
        float yaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(to.field_1351, Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350)));
        for (class_1657 side : List.<class_1657>of(this.player, this.serverPlayer)) {
            side.method_36456(yaw);
            side.method_36457(pitch);
        }
        class_243 dir = to.method_1029();
        class_1297 target = null;
        double best = Double.MAX_VALUE;
        for (class_1297 entity : this.clientWorld.method_18112()) {
            class_243 centre = entity.method_19538().method_1031(0, entity.method_17682() / 2, 0);
            class_243 rel = centre.method_1020(eyes);
            double along = rel.field_1352 * dir.field_1352 + rel.field_1351 * dir.field_1351 + rel.field_1350 * dir.field_1350;
            double off = rel.method_1020(dir.method_1021(along)).method_1033();
            if (entity != this.player && along > 0 && off < entity.method_17681() && along < best) {
                best = along;
                target = entity;
            }
        }
        this.client.field_1692 = target;
        this.out.add("[host] Looking at " + (target == null ? "nothing" : target.method_5477().getString()));
        tick(1);
    }

    /** Renders one frame: the entities, the world render events and the open screen; counts the vertices drawn. */
    private void frame() {
        float delta = 1f;
        this.client.method_60646().setTickDelta(delta);
        boolean firstPerson = this.client.field_1690.method_31044().method_31034();
        class_4184 camera = this.client.field_1773.method_19418();
        camera.method_19321(this.clientWorld, this.player, !firstPerson, false, delta);
        class_4587 matrices = new class_4587();
        class_4597.class_4598 consumers = this.client.method_22940().method_23000();
        class_243 cam = camera.method_19326();
        for (class_1297 entity : this.clientWorld.method_18112()) {
            if (entity != this.player || !firstPerson) {
                class_243 at = entity.method_30950(delta).method_1020(cam);
                this.renderers.render(entity, at.field_1352, at.field_1351, at.field_1350, entity.method_5705(delta), delta,
                        matrices, consumers, LIGHT);
            }
        }
        WorldRenderContext context = new WorldRenderContext(matrices, consumers, camera, this.client.method_60646());
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(context);
        WorldRenderEvents.LAST.invoker().onLast(context);
        if (firstPerson) {
            this.playerRenderer.renderRightArm(matrices, consumers, LIGHT, this.player);
        }
        class_437 screen = this.client.field_1755;
        if (screen != null) {
            screen.method_25394(new class_332(this.client, consumers), 0, 0, delta);
        }
        consumers.method_22993();
        this.lastFrame.clear();
        for (Map.Entry<class_1921, Integer> drawn : consumers.drawn().entrySet()) {
            this.lastFrame.merge(drawn.getKey().toString(), drawn.getValue(), Integer::sum);
        }
        consumers.drawn().clear();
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

    /** Leaves the game: the client and the server see the player quit. */
    public List<String> quit() {
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(this.player);
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(this.server);
        return drain();
    }

    private List<String> drain() {
        for (class_1657 side : List.<class_1657>of(this.serverPlayer, this.player)) {
            for (class_1657.Message message : side.drainMessages()) {
                this.out.add((message.actionBar() ? "[action bar] " : "[chat] ") + message.text().getString());
            }
        }
        List<String> lines = new ArrayList<>(this.out);
        this.out.clear();
        return lines;
    }
}
