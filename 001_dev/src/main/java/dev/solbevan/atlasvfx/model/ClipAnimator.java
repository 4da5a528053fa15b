package dev.solbevan.atlasvfx.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * Drives an entity model with named clips: one per gait phase plus an attack list and a use clip, chosen from motion.
 * Standing still loops the stance; moving advances forward, steps back when going backward, or slides to the side.
 * A swing plays one clip from the list, picked by the entity's age; starting to use an item plays the use clip.
 */
public record ClipAnimator(
        @Nullable String stance,
        @Nullable String advance,
        @Nullable String backstep,
        @Nullable String lateralLeft,
        @Nullable String lateralRight,
        List<String> swings,
        @Nullable String use,
        float swingSpeed) implements GeoAnimator {
    private static final double STILL = 0.015;
    private static final double PACE = 0.2;

    public ClipAnimator {
        swings = List.copyOf(swings);
    }

    /** Parses the {@code animations} block: {@code prefix} joins onto each clip name, and {@code swing} may be one clip or a list. */
    public static ClipAnimator parse(JsonObject json) {
        String prefix = json.has("prefix") ? json.get("prefix").getAsString() : "";
        List<String> swings = new ArrayList<>();
        JsonElement swingJson = json.get("swing");
        if (swingJson != null && swingJson.isJsonArray()) {
            for (JsonElement clip : swingJson.getAsJsonArray()) {
                swings.add(prefix + clip.getAsString());
            }
        } else if (swingJson != null) {
            swings.add(prefix + swingJson.getAsString());
        }
        return new ClipAnimator(
                clip(json, prefix, "stance"),
                clip(json, prefix, "advance"),
                clip(json, prefix, "backstep"),
                clip(json, prefix, "lateral_left"),
                clip(json, prefix, "lateral_right"),
                swings,
                clip(json, prefix, "use"),
                json.has("swing_speed") ? json.get("swing_speed").getAsFloat() : 1f);
    }

    private static @Nullable String clip(JsonObject json, String prefix, String key) {
        return json.has(key) ? prefix + json.get(key).getAsString() : null;
    }

    @Override
    public void tick(class_1309 entity, GeoAnimationState state) {
        // A swing plays once on the first tick of the swing; the use clip plays once on the first tick of using an item.
        if (entity.field_6252 && entity.field_6279 == 0 && !swings.isEmpty()) {
            // Age divided by 8 picks the clip, so the choice holds for 8 ticks of age; floorMod
            // keeps the index in range even for a negative age. For example, age 20 with 3 swings
            // gives 20 / 8 = 2, which selects index 2.
            state.play(swings.get(Math.floorMod(entity.field_6012 / 8, swings.size())), swingSpeed);
        } else if (use != null && entity.method_6115() && entity.method_6048() == 1) {
            state.play(use, 1f);
        }
        double dx = entity.method_23317() - entity.field_6014;
        double dz = entity.method_23321() - entity.field_5969;
        double speed = Math.sqrt(dx * dx + dz * dz);
        // Without an advance clip there is nothing to fall back on, so the entity stands even
        // while moving.
        if (speed < STILL || advance == null) {
            if (stance != null) {
                state.loop(stance, 1f);
            }
            return;
        }
        // Project the movement onto the body: forward-backward picks the fore or back clip, sideways the matching lateral, with the step playing in time with the speed.
        float yaw = entity.field_6283 * ((float) Math.PI / 180f);
        // This is the movement projected onto the body's facing from the yaw; a positive value
        // means moving forward.
        double forward = dx * -class_3532.method_15374(yaw) + dz * class_3532.method_15362(yaw);
        double side = dx * class_3532.method_15362(yaw) + dz * class_3532.method_15374(yaw);
        // The step rate is speed over PACE, held between 0.6 and 1.8. A speed of 0.1 plays at 0.5,
        // which clamps to 0.6; 0.3 plays at 1.5.
        float speedMul = (float) class_3532.method_15350(speed / PACE, 0.6, 1.8);
        String gaitClip;
        // On a tie the forward or back clip wins over the lateral one.
        if (Math.abs(forward) >= Math.abs(side)) {
            gaitClip = (forward > 0 || backstep == null) ? advance : backstep;
        } else {
            String lateral = side > 0 ? lateralLeft : lateralRight;
            // A missing lateral clip falls back to advance, so gaitClip is never null here.
            gaitClip = lateral != null ? lateral : advance;
        }
        state.loop(gaitClip, speedMul);
    }
}
