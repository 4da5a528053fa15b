// Stand-in for Minecraft's class_2791 (a chunk: here only the positions marked for shape fixing after generation); only what this project uses.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_2791 {
    private final Set<class_2338> postProcessing = new LinkedHashSet<>();

    public void method_12039(class_2338 pos) {
        postProcessing.add(pos);
    }

    public Set<class_2338> postProcessing() {
        return postProcessing;
    }
}
