// Stand-in for the Fabric loader's mixin bootstrap: a Java agent that applies the mixin configs each fabric.mod.json names as classes load.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class MixinAgent implements ClassFileTransformer {
    /** Each mixin config the mods name, with the mixins it lists for the client side (the host is a client). */
    private static final Map<String, List<String>> CONFIGS = new LinkedHashMap<>();
    /** The mixins Mixin began to apply, by "config:name", with their target class. */
    static final Map<String, String> APPLYING = new ConcurrentHashMap<>();
    /** Why a mixin ("config:name") or a whole target class (by name) failed. */
    static final Map<String, String> FAILED = new ConcurrentHashMap<>();
    /** What Mixin warned about, in order. */
    static final List<String> WARNINGS = new CopyOnWriteArrayList<>();
    private static boolean started;

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        Mixins.registerErrorHandlerClass(Report.class.getName());
        for (URL url : Collections.list(MixinHostService.LOADER.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                if (mod.has("mixins")) {
                    mod.getAsJsonArray("mixins").forEach(config -> add(mod.get("id").getAsString(), config.getAsString()));
                }
            }
        }
        // As Fabric's launcher does: the configs apply from the default phase on.
        Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        phase.setAccessible(true);
        phase.invoke(null, MixinEnvironment.Phase.INIT);
        phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new MixinAgent());
        started = true;
    }

    private static void add(String mod, String config) {
        List<String> mixins = new ArrayList<>();
        try (Reader reader = new InputStreamReader(MixinHostService.LOADER.getResourceAsStream(config), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (String side : List.of("mixins", "client")) {
                if (json.has(side)) {
                    for (JsonElement mixin : json.getAsJsonArray(side)) {
                        mixins.add(mixin.getAsString());
                    }
                }
            }
        } catch (Exception e) {
            WARNINGS.add(config + " cannot be read: " + e);
        }
        CONFIGS.put(config, mixins);
        Mixins.addConfiguration(config);
        Mixins.getConfigs().stream().filter(c -> c.getName().equals(config))
                .forEach(c -> c.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod));
    }

    /** Every class the application loads goes through Mixin's transformer; a class that fails loads unchanged. */
    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || loader == ClassLoader.getPlatformClassLoader() || name == null
                || name.startsWith("org/spongepowered/") || name.startsWith("com/llamalad7/mixinextras/")
                || name.startsWith("org/objectweb/asm/")) {
            return null;
        }
        String className = name.replace('/', '.');
        try {
            byte[] out = MixinHostService.transformer.transformClassBytes(className, className, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            while (t.getCause() != null) {
                t = t.getCause();
            }
            FAILED.put(className, className + " is loaded without its mixins: " + t);
            return null;
        }
    }

    /**
     * Loads every class a mixin of the mods targets, so that each mixin applies now, and tells which mixins of this
     * config applied and why the others could not.
     */
    public static List<String> report(String config) {
        if (!started) {
            return List.of(config + " is not applied: the JVM was started without the stubs jar as -javaagent");
        }
        MixinEnvironment.getCurrentEnvironment().audit();
        List<String> mixins = CONFIGS.getOrDefault(config, List.of());
        List<String> failed = new ArrayList<>();
        for (String mixin : mixins) {
            String key = config + ":" + mixin;
            String target = APPLYING.get(key);
            String why = FAILED.containsKey(key) ? FAILED.get(key)
                    : target != null ? FAILED.get(target)
                    : WARNINGS.stream().filter(w -> w.contains(key + " ")).findFirst().orElse("Mixin gave no reason");
            if (why != null) {
                failed.add(mixin + " cannot apply: " + why);
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add(config + ": " + (mixins.size() - failed.size()) + " of " + mixins.size() + " mixins applied");
        lines.addAll(failed);
        return lines;
    }

    /** A mixin's "config:name" out of Mixin's "config:name from mod id". */
    static String key(String mixin) {
        int end = mixin.indexOf(" from mod ");
        return end < 0 ? mixin : mixin.substring(0, end);
    }

    /** Notes why a mixin failed and lets the game go on without it, whether its config is required or not. */
    public static final class Report implements IMixinErrorHandler {
        @Override
        public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
            FAILED.put(key(mixin.toString()), th.toString());
            return ErrorAction.WARN;
        }

        @Override
        public ErrorAction onApplyError(String target, Throwable th, IMixinInfo mixin, ErrorAction action) {
            FAILED.put(key(mixin.toString()), th.toString());
            return ErrorAction.WARN;
        }
    }
}
