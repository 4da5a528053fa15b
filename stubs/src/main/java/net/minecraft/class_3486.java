// Stand-in for Minecraft's class_3486 (the fluid tags); only what this project uses.
package net.minecraft;

public final class class_3486 {
    public static final class_6862<class_3611> field_15517 = new class_6862<>(class_2960.method_60656("water"));
    public static final class_6862<class_3611> field_15518 = new class_6862<>(class_2960.method_60656("lava"));

    private class_3486() {
    }
}
