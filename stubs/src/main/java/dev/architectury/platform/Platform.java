// Stand-in for Architectury's Platform (facts about the running loader); only what this project uses.
package dev.architectury.platform;

import dev.architectury.utils.Env;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public final class Platform {
    /** Ids of the loaded mods; the host adds them as it reads each fabric.mod.json. */
    public static final Set<String> MODS = new HashSet<>();
    /** The config folder; the host may point it elsewhere. */
    public static Path configFolder = Path.of("config");
    private static Env environment = Env.CLIENT;

    private Platform() {
    }

    public static Env getEnvironment() {
        return environment;
    }

    public static boolean isModLoaded(String id) {
        return MODS.contains(id);
    }

    public static boolean isNeoForge() {
        return false;
    }

    public static Path getConfigFolder() {
        return configFolder;
    }
}
