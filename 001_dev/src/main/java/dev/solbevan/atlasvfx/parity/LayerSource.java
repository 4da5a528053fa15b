package dev.solbevan.atlasvfx.parity;

import net.minecraft.class_1306;

/** Where a drawn layer came from, for the parity record. */
public sealed interface LayerSource {

    /** Drawn by the dispatcher. */
    record Dispatcher() implements LayerSource {
        @Override public String label() { return "dispatcher"; }
    }

    /** Inside a model renderer's frame. */
    record Model(Class<?> renderer) implements LayerSource {
        @Override public String label() { return "model " + simpleName(renderer); }
    }

    /** Inside a feature renderer's frame. */
    record Feature(Class<?> renderer) implements LayerSource {
        @Override public String label() { return "feature " + simpleName(renderer); }
    }

    /** Drawn by a model replacement. */
    record Replacement() implements LayerSource {
        @Override public String label() { return "replacement"; }
    }

    /** The first-person pass of {@code side}'s arm. */
    record FirstPersonArm(class_1306 side) implements LayerSource {
        @Override public String label() {
            // Any side other than left reads as the right arm.
            return side == class_1306.field_6182 ? "left arm" : "right arm";
        }
    }

    String label();

    private static String simpleName(Class<?> type) {
        String name = type.getName();
        int dot = name.lastIndexOf('.');
        // Works on the binary name, so a nested class keeps its outer name joined by a dollar
        // sign.
        return dot < 0 ? name : name.substring(dot + 1);
    }
}
