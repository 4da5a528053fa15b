package host;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/** The game's resources or data: every {@code assets/} or {@code data/} folder on the class path, the mods' and the tests'. */
final class ClasspathResources implements class_3300 {
    private final String root;
    private final ClassLoader loader;

    ClasspathResources(String root, ClassLoader loader) {
        this.root = root;
        this.loader = loader;
    }

    @Override
    public Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(this.loader.getResources(this.root))) {
                Path base = path(url.toURI());
                try (Stream<Path> namespaces = Files.list(base)) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(folder);
                        if (!Files.isDirectory(dir)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                String path = namespace.relativize(file).toString().replace('\\', '/');
                                class_2960 id = class_2960.method_60655(namespace.getFileName().toString().replace("/", ""), path);
                                if (filter.test(id)) {
                                    found.putIfAbsent(id, new class_3298(() -> Files.newInputStream(file)));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Reading " + this.root + " failed", e);
        }
        return found;
    }

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        String name = this.root + "/" + id.method_12836() + "/" + id.method_12832();
        return this.loader.getResource(name) == null ? Optional.empty()
                : Optional.of(new class_3298(() -> this.loader.getResource(name).openStream()));
    }

    private static Path path(URI uri) throws IOException {
        if (!uri.getScheme().equals("jar")) {
            return Path.of(uri);
        }
        FileSystem jar;
        try {
            jar = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException open) {
            jar = FileSystems.getFileSystem(uri);
        }
        return jar.provider().getPath(uri);
    }
}
