package dev.solbevan.atlasvfx.model;

import dev.solbevan.atlasvfx.character.BodyParts;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.parity.LayerSource;
import dev.solbevan.atlasvfx.parity.ProviderSeam;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_572;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Renders an entity through a {@link ModelReplacement}'s Bedrock model. */
@ApiStatus.Internal
public final class Replacements {

    /** The replacement in force for an entity this frame, with its model. */
    public record Active(ModelReplacement replacement, BakedGeo model) {}

    // Animation state for each entity's replacements, held weakly by entity.
    private static final Map<class_1297, Map<ModelReplacement, GeoAnimationState>> STATES = new WeakHashMap<>();

    private Replacements() {}

    /**
     * Drops every entity's animation state, so the next pose starts each animator afresh.
     */
    static void clearStates() {
        STATES.clear();
    }

    /** The active replacement and its baked model for {@code entity}, or null when it renders normally. */
    public static @Nullable Active active(class_1297 entity) {
        // Skips the per-entity lookup entirely while no character effect is active anywhere.
        if (!CharacterEffects.any()) return null;
        ModelReplacement replacement = CharacterEffects.of(entity).replacement();
        if (replacement == null) return null;
        // A replacement whose model is not loaded renders the entity normally rather than drawing
        // nothing.
        BakedGeo model = GeoAssets.model(replacement.geo());
        return model == null ? null : new Active(replacement, model);
    }

    /** Whether {@code feature} draws a body part the replacement hides, so it should step aside. */
    public static boolean hidesFeature(class_1297 entity, Object feature) {
        Active active = active(entity);
        // Resolves the body part from the feature's class, so any instance of that feature class
        // is treated alike.
        return active != null && active.replacement().hides(BodyParts.of(feature.getClass()));
    }

    /** Draws the replacement model in place of a mob's body. */
    public static void drawBody(class_1309 entity, class_583<?> vanilla, class_4587 poseStack,
            class_4597 bufferSource, int packedLight, int packedOverlay, int color, float partialTick) {
        Active active = active(entity);
        if (active == null) return;
        // Posing runs before the layer is chosen, so the model's bones hold this frame's pose when
        // drawn.
        pose(entity, active, vanilla, partialTick);
        class_1921 layer = layer(active.replacement().texture(), color);
        draw(() -> active.model().root().method_22699(
                poseStack, bufferSource.getBuffer(layer), packedLight, packedOverlay, color));
    }

    /**
     * Draws the replacement's arm for a first-person hand. Returns the posed bone and its texture,
     * or null when nothing replaces the arm.
     */
    public static @Nullable PosedArm drawArm(class_1309 player, class_1306 side, class_591<?> vanilla,
            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        Active active = active(player);
        if (active == null) return null;

        BakedGeo model = active.model();
        // The rig may leave an arm unnamed; a null name finds no bone and the hand falls back to
        // vanilla.
        String name = side == class_1306.field_6183 ? model.rig().rightArm() : model.rig().leftArm();
        class_630 bone = model.bone(name);
        if (bone == null) return null;

        // Reset clears poses left by an earlier body draw this frame, so the offsets below start
        // from rest.
        model.reset();
        class_630 arm = side == class_1306.field_6183 ? vanilla.field_3401 : vanilla.field_27433;
        class_5603 armRest = arm.method_41921();
        // Shift by the bone's whole chain's rest translation, so a chained custom arm holds its pose.
        float[] rest = restPivot(model, name);
        // Translation is set, not added: rest chain plus the vanilla arm's offset from its own
        // rest, e.g. rest 5 and an arm moved from 5 to 6 gives 6.
        bone.field_3657 = rest[0] + arm.field_3657 - armRest.field_27702;
        bone.field_3656 = rest[1] + arm.field_3656 - armRest.field_27703;
        bone.field_3655 = rest[2] + arm.field_3655 - armRest.field_27704;
        // Rotation is added on top of the bone's rest rotation, unlike the translation above.
        bone.field_3654 += arm.field_3654 - armRest.field_27705;
        bone.field_3675 += arm.field_3675 - armRest.field_27706;
        bone.field_3674 += arm.field_3674 - armRest.field_27707;

        class_2960 texture = active.replacement().texture();
        // The arm is always drawn opaque with no overlay, whatever colour the body used.
        draw(() -> bone.method_22698(
                poseStack, bufferSource.getBuffer(class_1921.method_23578(texture)), packedLight,
                class_4608.field_21444));
        return new PosedArm(bone, texture);
    }

    /** Where the replacement's arm sits this frame: the posed bone and the texture in force. */
    public record PosedArm(class_630 bone, class_2960 texture) {}

    /** The translucent layer when the colour's alpha is below full, otherwise the opaque one. */
    static class_1921 layer(class_2960 texture, int color) {
        // Alpha sits in the top byte; the unsigned shift keeps 0xFF from reading as negative, so
        // 0x80FFFFFF goes translucent and 0xFFFFFFFF opaque.
        return color >>> 24 < 0xFF
                ? class_1921.method_23580(texture)
                : class_1921.method_23578(texture);
    }

    private static void draw(Runnable drawing) {
        // Entering and exiting only when scoped keeps the seam's enter and exit paired even if the
        // drawing throws.
        boolean scoped = ProviderSeam.scoped();
        if (scoped) ProviderSeam.enter(new LayerSource.Replacement());
        try {
            drawing.run();
        } finally {
            if (scoped) ProviderSeam.exit();
        }
    }

    static void pose(class_1297 entity, Active active, class_583<?> vanilla, float partialTick) {
        BakedGeo model = active.model();
        ModelReplacement replacement = active.replacement();
        // Every pose starts from rest, since the animation and follow steps add onto bone values.
        model.reset();

        if (replacement.posing() == ModelReplacement.Posing.ANIMATED) {
            if (replacement.animator() != null && entity instanceof class_1309 living) {
                // States are keyed by replacement identity, so switching replacements keeps a
                // separate clock for each.
                GeoAnimationState state = STATES
                        .computeIfAbsent(entity, key -> new IdentityHashMap<>())
                        .computeIfAbsent(replacement, key -> new GeoAnimationState());
                state.bind(GeoAssets.animations(replacement.animations()));
                int age = entity.field_6012;
                // Join an entity at its current age rather than rewinding from the top, and start over
                // one tick behind after a long gap or when the age went back.
                if (state.lastTick == Integer.MIN_VALUE || age - state.lastTick > 20 || age < state.lastTick) {
                    state.lastTick = age - 1;
                }
                // Animators keep state across frames, so tick the clock up to the current age.
                while (state.lastTick < age) {
                    state.lastTick++;
                    state.at(state.lastTick);
                    replacement.animator().tick(living, state);
                }
                // Partial tick blends between ticks so the pose moves smoothly between frames.
                state.apply(model, age + partialTick);
            }
            if (replacement.followLook()) look(model, entity, vanilla, partialTick);
        } else if ((Object) vanilla instanceof class_572<?> biped) {
            GeoRig rig = model.rig();
            if (replacement.followLook()) follow(model, rig.head(), biped.field_3398);
            follow(model, rig.body(), biped.field_3391);
            // Waist and body both follow the vanilla body, so a rig naming both moves them
            // together.
            follow(model, rig.waist(), biped.field_3391);
            follow(model, rig.rightArm(), biped.field_3401);
            follow(model, rig.leftArm(), biped.field_27433);
            follow(model, rig.rightLeg(), biped.field_3392);
            follow(model, rig.leftLeg(), biped.field_3397);
        }

        // Only when some vanilla part is hidden do the replacement's bones take vanilla's visibility.
        if ((Object) vanilla instanceof class_572<?> biped && partlyHidden(biped)) {
            showAsVanilla(model, biped);
        }
    }

    /** Whether any vanilla body part a replacement could cover is hidden right now. */
    static boolean partlyHidden(class_572<?> biped) {
        return !biped.field_3398.field_3665
                || !biped.field_3391.field_3665
                || !biped.field_3401.field_3665
                || !biped.field_27433.field_3665
                || !biped.field_3392.field_3665
                || !biped.field_3397.field_3665;
    }

    /**
     * Shows the replacement's bones where the matching vanilla part is shown and hides the rest;
     * the ancestors of a shown bone stay visible to carry it.
     */
    static void showAsVanilla(BakedGeo model, class_572<?> biped) {
        GeoRig rig = model.rig();
        // Each named rig bone claims its vanilla part; the waist follows the body.
        Map<String, class_630> vanilla = new HashMap<>();
        putIfNamed(vanilla, rig.head(), biped.field_3398);
        putIfNamed(vanilla, rig.body(), biped.field_3391);
        putIfNamed(vanilla, rig.waist(), biped.field_3391);
        putIfNamed(vanilla, rig.rightArm(), biped.field_3401);
        putIfNamed(vanilla, rig.leftArm(), biped.field_27433);
        putIfNamed(vanilla, rig.rightLeg(), biped.field_3392);
        putIfNamed(vanilla, rig.leftLeg(), biped.field_3397);

        // Bones with no parent are left out, so a lookup of a root gives null and ends the walk
        // upward.
        Map<String, String> parents = new HashMap<>();
        for (var bone : model.source().bones()) {
            if (bone.parent() != null) parents.put(bone.name(), bone.parent());
        }

        // Only a shown bone's own ancestors are kept visible to carry it, not its siblings.
        Map<String, Boolean> shown = new HashMap<>();
        for (var bone : model.source().bones()) {
            // Unclaimed roots take the vanilla body's visibility as their default.
            shown(bone.name(), vanilla, parents, biped.field_3391.field_3665, shown);
        }
        Map<String, Boolean> carries = new HashMap<>();
        for (var entry : shown.entrySet()) {
            if (!entry.getValue()) continue;
            // Every ancestor of a shown bone is marked, up to the root.
            for (String at = parents.get(entry.getKey()); at != null; at = parents.get(at)) carries.put(at, true);
        }
        for (var entry : shown.entrySet()) {
            class_630 part = model.bone(entry.getKey());
            if (part == null) continue;
            boolean show = entry.getValue();
            boolean carry = carries.getOrDefault(entry.getKey(), false);
            // A carrier stays visible so its shown descendants are drawn.
            part.field_3665 = show || carry;
            // A carrier draws its children but skips its own cubes.
            part.field_38456 = !show;
            // Also hide every baked cube child of a hidden bone.
            if (!show) {
                // Cube children are numbered from zero without gaps; the scan stops at the first
                // missing index.
                for (int i = 0; part.method_41919("#cube" + i); i++) {
                    part.method_32086("#cube" + i).field_3665 = false;
                }
            }
        }

        // Shown arms take the biped's pose for this frame.
        followShown(model, rig.rightArm(), biped.field_3401);
        followShown(model, rig.leftArm(), biped.field_27433);
    }

    /** Follows a shown arm's bone with the biped's pose; a hidden arm keeps its keyframes. */
    private static void followShown(BakedGeo model, @Nullable String name, class_630 vanilla) {
        class_630 bone = model.bone(name);
        if (bone == null || !vanilla.field_3665) return;
        // The bone goes back to its rest pose first, since follow adds the part's pose on top of
        // rest.
        bone.method_41923();
        follow(model, name, vanilla);
    }

    private static void putIfNamed(Map<String, class_630> map, @Nullable String name, class_630 part) {
        if (name != null) map.put(name, part);
    }

    /** True when a bone's own cubes show: a claimed bone follows its part, an unclaimed one its parent. */
    private static boolean shown(String bone, Map<String, class_630> vanilla,
                                 Map<String, String> parents, boolean bodyShown, Map<String, Boolean> memo) {
        Boolean known = memo.get(bone);
        if (known != null) return known;
        class_630 part = vanilla.get(bone);
        String parent = parents.get(bone);
        // Visibility is memoised per bone, so each chain is walked once however many bones share
        // it.
        boolean show = part != null
                ? part.field_3665
                : parent != null ? shown(parent, vanilla, parents, bodyShown, memo) : bodyShown;
        memo.put(bone, show);
        return show;
    }

    /**
     * Carries a replacement bone with its vanilla part, turning it about the part's pivot rather
     * than the bone's own. The bone is expected at its rest pose, so the part's pose is added on.
     */
    static void follow(BakedGeo model, @Nullable String name, class_630 part) {
        class_630 bone = model.bone(name);
        if (bone == null) return;
        class_5603 rest = part.method_41921();
        // Only the part's change from its rest pose is applied, so an unmoved part leaves the bone
        // as it is.
        float pitch = part.field_3654 - rest.field_27705;
        float yaw = part.field_3675 - rest.field_27706;
        float roll = part.field_3674 - rest.field_27707;

        // Offset of the bone's rest pivot from the part's, turned by the part's rotation.
        float[] at = restPivot(model, name);
        Vector3f offset = new Vector3f(at[0] - rest.field_27702, at[1] - rest.field_27703, at[2] - rest.field_27704);
        // Turning the offset and taking the difference moves the bone's pivot as if it turned
        // about the part's pivot.
        Vector3f turned = new Quaternionf().rotationZYX(roll, yaw, pitch).transform(new Vector3f(offset));

        bone.field_3657 += part.field_3657 - rest.field_27702 + turned.x - offset.x;
        bone.field_3656 += part.field_3656 - rest.field_27703 + turned.y - offset.y;
        bone.field_3655 += part.field_3655 - rest.field_27704 + turned.z - offset.z;
        bone.field_3654 += pitch;
        bone.field_3675 += yaw;
        bone.field_3674 += roll;
    }

    /** Swings {@code model}'s head to the vanilla model's head, so the face looks where the character does. */
    static void look(BakedGeo model, class_1297 entity, class_583<?> vanilla, float partialTick) {
        class_630 head = model.bone(model.rig().head());
        if (head == null) return;

        // A biped's head is copied directly; other models derive the head from the entity's yaw
        // and pitch.
        if ((Object) vanilla instanceof class_572<?> biped) {
            class_5603 rest = biped.field_3398.method_41921();
            head.field_3675 += biped.field_3398.field_3675 - rest.field_27706;
            head.field_3654 += biped.field_3398.field_3654 - rest.field_27705;
            return;
        }

        if (entity instanceof class_1309 living) {
            // Head yaw minus body yaw, interpolated and wrapped, so a turn across the wrap line
            // stays small.
            float relative = class_3532.method_15393(
                    class_3532.method_17821(partialTick, living.field_6259, living.field_6241)
                            - class_3532.method_17821(partialTick, living.field_6220, living.field_6283));
            // Clamped to 85 degrees either way, then turned from degrees into radians.
            head.field_3675 += class_3532.method_15363(relative, -85.0f, 85.0f) * (float) (Math.PI / 180.0);
            head.field_3654 += entity.method_5695(partialTick) * (float) (Math.PI / 180.0);
        }
    }

    /** The summed rest translation of {@code name}'s bone and every ancestor above it. */
    static float[] restPivot(BakedGeo model, String name) {
        // The parent map is rebuilt on every call.
        Map<String, String> parents = new HashMap<>();
        for (var bone : model.source().bones()) {
            if (bone.parent() != null) parents.put(bone.name(), bone.parent());
        }

        float[] pivot = new float[3];
        for (String at = name; at != null; at = parents.get(at)) {
            class_630 part = model.bone(at);
            // The walk stops at the first ancestor without a baked bone, summing only the chain
            // found so far.
            if (part == null) break;
            class_5603 rest = part.method_41921();
            pivot[0] += rest.field_27702;
            pivot[1] += rest.field_27703;
            pivot[2] += rest.field_27704;
        }
        return pivot;
    }
}
