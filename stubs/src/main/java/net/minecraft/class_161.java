// Stand-in for Minecraft's class_161 (an advancement); only what this project uses.
package net.minecraft;

import java.util.Optional;

public record class_161(Optional<class_185> comp_1913) {}
