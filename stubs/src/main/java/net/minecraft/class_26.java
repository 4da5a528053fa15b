// Stand-in for Minecraft's class_26 (a world's saved-data store: one NBT file per id in the world's data folder); only what this project uses.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> states = new HashMap<>();
    private final Path directory;
    private final class_7225.class_7874 registries;

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    /** The data saved under this id: read from its file the first time, else new. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) states.computeIfAbsent(id, key -> {
            Path file = directory.resolve(key + ".dat");
            try {
                return Files.exists(file) ? type.deserializer().apply(class_2507.read(file), registries) : type.constructor().get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every entry marked dirty to its file. */
    public void save() throws IOException {
        for (Map.Entry<String, class_18> state : states.entrySet()) {
            if (state.getValue().dirty) {
                class_2507.write(state.getValue().method_75(new class_2487(), registries), directory.resolve(state.getKey() + ".dat"));
                state.getValue().dirty = false;
            }
        }
    }
}
