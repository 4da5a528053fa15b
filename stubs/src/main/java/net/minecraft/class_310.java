// Stand-in for Minecraft's class_310 (the game client: its player, world, options, screen and renderers); only what this project uses.
package net.minecraft;

import java.io.File;
import net.minecraft.server.MinecraftServer;

/**
 * Holds the client's parts at a fixed 854 by 480 window with scale 2, and sends attack and use
 * presses to the interaction manager.
 */
public class class_310 {
    public static final int SCALED_WIDTH = 427, SCALED_HEIGHT = 240;
    private static class_310 instance;

    public final File field_1697;
    public final class_315 field_1690 = new class_315();
    public final class_757 field_1773 = new class_757();
    public final class_327 field_1772 = new class_327();
    public class_746 field_1724;
    public class_638 field_1687;
    public class_1297 field_1719;
    public class_1297 field_1692;
    public class_437 field_1755;
    private final MinecraftServer server;
    private final class_1060 textures = new class_1060();
    private final class_4599 buffers = new class_4599();
    private final class_9779 tickCounter = new class_9779();
    private final class_918 itemRenderer = new class_918();
    private final class_776 blockRenderer = new class_776();
    private class_4071 overlay;
    public static final boolean field_1703 = false; // running on macOS
    public class_239 field_1765; // what the crosshair points at
    private final class_1041 window = new class_1041(SCALED_WIDTH * 2, SCALED_HEIGHT * 2, 2.0);
    public final class_312 field_1729 = new class_312(this);
    public final class_636 field_1761 = new class_636();
    private final class_1144 soundManager = new class_1144();
    private final class_276 framebuffer = new class_6367(SCALED_WIDTH * 2, SCALED_HEIGHT * 2, true, false);

    public class_310(File runDirectory, MinecraftServer server) {
        this.field_1697 = runDirectory;
        this.server = server;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public MinecraftServer method_1576() {
        return server;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public class_1297 method_1560() {
        return field_1719;
    }

    /**
     * The previous screen is not closed here, unlike Minecraft, which calls its removed method
     * first, and the new screen is sized to the fixed 427 by 240.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.method_25423(this, SCALED_WIDTH, SCALED_HEIGHT);
        }
    }

    public class_4071 method_18506() {
        return overlay;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_4599 method_22940() {
        return buffers;
    }

    public class_9779 method_60646() {
        return tickCounter;
    }

    public class_918 method_1480() {
        return itemRenderer;
    }

    public class_776 method_1541() {
        return blockRenderer;
    }

    /** The client resources; the host sets them when it loads resources. */
    public class_3300 resources;

    public class_3300 method_1478() {
        return resources;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    // Handles the presses of this tick; of them only the attack and use keys here.
    public void method_1508() {
        while (field_1690.field_1886.method_1436()) {
            method_1536();
        }
        while (field_1690.field_1904.method_1436()) {
            method_1583();
        }
    }

    // The left click: attacks the entity under the crosshair, and the arm swings.
    private void method_1536() {
        if (field_1724 != null) {
            if (field_1765 instanceof class_3966 hit) {
                field_1761.method_2918(field_1724, hit.method_17782());
            }
            field_1724.method_6104(class_1268.field_5808);
        }
    }

    /**
     * Use here always goes to the held item, while Minecraft first tries the entity or block under
     * the crosshair.
     */
    private void method_1583() {
        if (field_1724 != null) {
            field_1761.method_2919(field_1724, class_1268.field_5808);
        }
    }
}
