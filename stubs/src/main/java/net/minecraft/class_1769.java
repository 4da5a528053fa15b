// Stand-in for Minecraft's class_1769 (a dye item and its colour); only what this project uses.
package net.minecraft;

public class class_1769 extends class_1792 {
    private final int rgb;

    public class_1769(int rgb, class_1792.class_1793 settings) {
        super(settings);
        this.rgb = rgb;
    }

    /** The dye's colour as 0xRRGGBB. */
    public int color() {
        return rgb;
    }
}
