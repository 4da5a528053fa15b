/*
 * Serves the game's resource lookups from plain folders and jars. For one root, assets or data, it
 * gathers the bases to read: that root inside each pack folder under the packs directory, in name
 * order, then every class path entry the loader reports for that root, with jar entries opened as
 * zip file systems. Listing walks each namespace folder of each base in that order and keeps the
 * first file found for each id; a single lookup returns the first base that holds the file, so
 * earlier bases shadow later ones. Any I/O failure comes back as an unchecked exception naming the
 * root or the id.
 */
package host;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

/**
 * The game's resources or data: every {@code assets/} or {@code data/} folder of the packs in the game directory's
 * {@code resourcepacks/} (before the mods', so a pack's file wins), then on the class path, the mods' and the tests'.
 */
final class ClasspathResources implements class_3300 {
    /**
     * The top folder read in every base, such as "data" or "assets".
     */
    private final String root;
    private final ClassLoader loader;
    /**
     * The packs folder; when it is not a directory no pack bases are added.
     */
    private final Path packs;

    ClasspathResources(String root, ClassLoader loader, Path packs) {
        this.root = root;
        this.loader = loader;
        this.packs = packs;
    }

    /** Every folder read, in order: the packs' by name, then the class path's. */
    private List<Path> bases() throws Exception {
        // Rebuilt on every call, so a pack placed in the folder after construction is seen by the
        // next lookup.
        List<Path> bases = new ArrayList<>();
        if (Files.isDirectory(this.packs)) {
            try (Stream<Path> packs = Files.list(this.packs)) {
                packs.sorted().map(pack -> pack.resolve(this.root)).filter(Files::isDirectory).forEach(bases::add);
            }
        }
        // The loader reports every class path entry that holds a folder of this name, in its own
        // order, after all packs.
        for (URL url : Collections.list(this.loader.getResources(this.root))) {
            bases.add(path(url.toURI()));
        }
        return bases;
    }

    @Override
    public Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> found = new LinkedHashMap<>();
        try {
            for (Path base : bases()) {
                try (Stream<Path> namespaces = Files.list(base)) {
                    for (Path namespace : namespaces.toList()) {
                        Path dir = namespace.resolve(folder);
                        if (!Files.isDirectory(dir)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(dir)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                // Windows separators are turned into forward slashes so the id's
                                // path is the same on every platform.
                                String path = namespace.relativize(file).toString().replace('\\', '/');
                                // Any slash is removed from the folder name, so the namespace is
                                // the bare name even where the file system reports it with one.
                                class_2960 id = class_2960.method_60655(namespace.getFileName().toString().replace("/", ""), path);
                                if (filter.test(id)) {
                                    // putIfAbsent lets the earliest base win for a duplicate id;
                                    // the resource opens a fresh stream only when read, so nothing
                                    // stays open while listing.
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
        try {
            for (Path base : bases()) {
                // The namespace and the path are resolved in turn: guardians:recipe/x.json looks
                // for <base>/guardians/recipe/x.json.
                Path file = base.resolve(id.method_12836()).resolve(id.method_12832());
                if (Files.isRegularFile(file)) {
                    return Optional.of(new class_3298(() -> Files.newInputStream(file)));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Reading " + id + " failed", e);
        }
        return Optional.empty();
    }

    private static Path path(URI uri) throws IOException {
        // A non-jar entry is already a folder on disk and maps straight to a Path.
        if (!uri.getScheme().equals("jar")) {
            return Path.of(uri);
        }
        FileSystem jar;
        try {
            // Each bases() call sees the same jars again, so a jar opened by an earlier call
            // throws FileSystemAlreadyExistsException and its open file system is reused. These
            // file systems stay open for later reads.
            jar = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException open) {
            jar = FileSystems.getFileSystem(uri);
        }
        // The provider turns the whole jar URI, entry part included, into a path inside that jar.
        return jar.provider().getPath(uri);
    }
}
