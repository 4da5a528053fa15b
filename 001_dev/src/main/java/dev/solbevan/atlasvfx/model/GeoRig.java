/*
 * Picks which bones of a GeoModel stand for the head, body, arms, legs and waist by matching
 * normalised bone names against fixed alias lists, earliest alias first. of builds name, parent
 * and pivot maps once and resolves the head and limbs first. Body and waist candidates are then
 * rejected if they are ancestors of a chosen limb, and the waist may not reuse the body bone. When
 * no head alias matches, looseHead falls back to any bone whose key contains "head". Each part
 * stays null when nothing qualifies.
 */
package dev.solbevan.atlasvfx.model;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Which custom-geometry bones carry each vanilla body part's rotation, found by name convention.
 * Head, body, right arm, left arm, right leg, left leg, and waist are separately detectable.
 */
public record GeoRig(
        @Nullable String head,
        @Nullable String body,
        @Nullable String rightArm,
        @Nullable String leftArm,
        @Nullable String rightLeg,
        @Nullable String leftLeg,
        @Nullable String waist
) {
    /**
     * Aliases are already in key form; list order sets priority, so a model with both "head" and
     * "mainhead" bones uses "head".
     */
    private static final List<String> HEADS = List.of("head", "headbone", "bipedhead", "mainhead");
    private static final List<String> BODIES = List.of("torso", "chest", "upperbody", "bipedbody", "body");
    private static final List<String> RIGHT_ARMS = List.of("rightarm", "armright", "bipedrightarm", "rarm", "armr");
    private static final List<String> LEFT_ARMS = List.of("leftarm", "armleft", "bipedleftarm", "larm", "arml");
    private static final List<String> RIGHT_LEGS = List.of("rightleg", "legright", "bipedrightleg", "rleg", "legr");
    private static final List<String> LEFT_LEGS = List.of("leftleg", "legleft", "bipedleftleg", "lleg", "legl");
    private static final List<String> WAISTS = List.of("waist", "bipedwaist", "armorwaist");

    public static GeoRig of(GeoModel model) {
        // putIfAbsent keeps the first bone in file order when two names normalise alike, such as
        // "Right_Arm" and "rightArm".
        Map<String, String> byKey = new HashMap<String, String>(); // normalised name → real name
        Map<String, String> parents = new HashMap<String, String>();
        Map<String, float[]> pivots = new HashMap<String, float[]>();
        for (GeoModel.Bone bone : model.bones()) {
            byKey.putIfAbsent(key(bone.name()), bone.name());
            if (bone.parent() != null) {
                // A parent may name a bone not in the model; ancestor walks stop there because
                // parents has no entry for it.
                parents.put(bone.name(), bone.parent());
            }
            pivots.put(bone.name(), bone.pivot());
        }
        String head = first(byKey, HEADS);
        if (head == null) {
            head = looseHead(model, parents, pivots);
        }
        String rightArm = first(byKey, RIGHT_ARMS);
        String leftArm = first(byKey, LEFT_ARMS);
        String rightLeg = first(byKey, RIGHT_LEGS);
        String leftLeg = first(byKey, LEFT_LEGS);
        // Body and waist skip bones that are ancestors of a limb.
        String body = null;
        for (String candidate : BODIES) {
            String bone = byKey.get(candidate);
            // A "torso" bone that is the parent of the chosen right arm is skipped, and the next
            // alias is tried; body stays null if none qualify.
            if (bone != null && !holdsAny(bone, parents, rightArm, leftArm, rightLeg, leftLeg)) {
                body = bone;
                break;
            }
        }
        String waist = null;
        for (String candidate : WAISTS) {
            String bone = byKey.get(candidate);
            if (bone != null && !bone.equals(body) && !holdsAny(bone, parents, rightArm, leftArm, rightLeg, leftLeg)) {
                waist = bone;
                break;
            }
        }
        return new GeoRig(head, body, rightArm, leftArm, rightLeg, leftLeg, waist);
    }

    /** Keys are case-, whitespace- and separator-insensitive. */
    static String key(String name) {
        // Example: "Right_Arm 2" becomes "rightarm2"; after lowercasing, every character outside
        // a-z and 0-9 is dropped.
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    @Nullable
    private static String first(Map<String, String> byKey, List<String> aliases) {
        for (String alias : aliases) {
            String bone = byKey.get(alias);
            if (bone != null) {
                return bone;
            }
        }
        return null;
    }

    /** Finds the head by any name containing it, ignoring bones whose key starts with {@code armor}. */
    @Nullable
    private static String looseHead(GeoModel model,
                                    Map<String, String> parents, Map<String, float[]> pivots) {
        String best = null;
        for (GeoModel.Bone bone : model.bones()) {
            String key = key(bone.name());
            if (!key.contains("head") || key.startsWith("armor")) {
                continue;
            }
            // Skip head bones nested under another head bone.
            boolean duplicate = false;
            // Walks parent links toward the root and stops at the first head-like, non-armor
            // ancestor.
            for (String at = parents.get(bone.name()); at != null; at = parents.get(at)) {
                String parent = key(at);
                if (parent.contains("head") && !parent.startsWith("armor")) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                continue;
            }
            // Among the remaining head bones, prefer the highest pivot.
            if (best == null || pivots.get(bone.name())[1] > pivots.get(best)[1]) {
                best = bone.name();
            }
        }
        return best;
    }

    /** Whether {@code bone} is an ancestor of any of the given limbs. */
    private static boolean holdsAny(String bone, Map<String, String> parents, @Nullable String... targets) {
        for (String target : targets) {
            // The walk starts at the limb's parent, so a limb never counts as its own ancestor;
            // null limbs are skipped.
            for (String at = target == null ? null : parents.get(target); at != null; at = parents.get(at)) {
                if (at.equals(bone)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public String head() {
        return head;
    }

    @Nullable
    public String body() {
        return body;
    }

    @Nullable
    public String rightArm() {
        return rightArm;
    }

    @Nullable
    public String leftArm() {
        return leftArm;
    }

    @Nullable
    public String rightLeg() {
        return rightLeg;
    }

    @Nullable
    public String leftLeg() {
        return leftLeg;
    }

    @Nullable
    public String waist() {
        return waist;
    }
}
