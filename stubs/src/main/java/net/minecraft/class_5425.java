// Stand-in for Minecraft's class_5425 (access to a server world while spawning or generating); only what this project uses.
package net.minecraft;

public interface class_5425 {
    class_3218 method_8410();

    class_1266 method_8404(class_2338 pos);
}
