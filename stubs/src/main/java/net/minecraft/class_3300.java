// Stand-in for Minecraft's class_3300 (a resource manager); only what this project uses.
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public interface class_3300 {
    Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter);

    Optional<class_3298> method_14486(class_2960 id);
}
