package dev.solbevan.atlasvfx.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

/**
 * One entity's clip clock on a baked model: a looping base clip, and a one-shot clip that plays
 * over it until it ends. Clip time counts in the entity's ticks, 20 to a second.
 */
public final class GeoAnimationState {
    private static final float DEGREES = (float) Math.PI / 180f;

    /** The last tick the animator ran for; kept by {@link Replacements}. */
    public int lastTick = Integer.MIN_VALUE;

    private @Nullable Map<String, Clip> clips;
    private int now;
    private @Nullable Playing base;
    private @Nullable Playing action;

    /** The clips of an animation file, by name. */
    public record Clip(float length, Map<String, Track> bones) {}

    /** One bone's keyframes; an empty channel leaves that part of the pose alone. */
    private record Track(List<Key> rotation, List<Key> position, List<Key> scale) {}

    /** A keyframe; its easing shapes the way in from the key before. */
    private record Key(float time, float[] value, Easing easing, float arg) {}

    /** A clip being played: from tick {@code start}, {@code offset} seconds in, at {@code speed}. */
    private record Playing(String clip, int start, float offset, float speed) {
        float seconds(float time) {
            return offset + (time - start) * speed / 20f;
        }
    }

    /** The animation file to play from; null plays nothing. */
    public void bind(@Nullable Map<String, Clip> clips) {
        this.clips = clips;
    }

    /** The tick the next {@link #play}/{@link #loop} calls start at. */
    public void at(int tick) {
        now = tick;
    }

    /** Plays {@code clip} once from now, over the base clip. */
    public void play(String clip, float speed) {
        action = new Playing(clip, now, 0f, speed);
    }

    /** Loops {@code clip} as the base; asking again for the same clip keeps its place. */
    public void loop(String clip, float speed) {
        if (base == null || !base.clip().equals(clip)) {
            base = new Playing(clip, now, 0f, speed);
        } else if (base.speed() != speed) {
            // A new speed carries on from where the clip is now, so the pose does not jump.
            base = new Playing(clip, now, base.seconds(now), speed);
        }
    }

    /** Poses {@code model}, already at rest, for {@code time} in ticks. */
    public void apply(BakedGeo model, float time) {
        if (clips == null) return;
        Clip shot = action == null ? null : clips.get(action.clip());
        if (shot != null && action.seconds(time) >= shot.length()) {
            action = null;
            shot = null;
        }
        Clip looped = base == null ? null : clips.get(base.clip());
        if (looped != null) {
            float seconds = base.seconds(time);
            if (looped.length() > 0) seconds %= looped.length();
            for (var track : looped.bones().entrySet()) {
                // Bones the one-shot moves are left to it.
                if (shot == null || !shot.bones().containsKey(track.getKey())) {
                    pose(model.bone(track.getKey()), track.getValue(), seconds);
                }
            }
        }
        if (shot != null) {
            float seconds = action.seconds(time);
            for (var track : shot.bones().entrySet()) pose(model.bone(track.getKey()), track.getValue(), seconds);
        }
    }

    /** Adds a track's pose onto a bone, in the same axes {@link GeoBaker} bakes with. */
    private static void pose(@Nullable class_630 bone, Track track, float seconds) {
        if (bone == null) return;
        float[] value = new float[3];
        if (sample(track.rotation(), seconds, value)) {
            bone.field_3654 += value[0] * DEGREES;
            bone.field_3675 += value[1] * DEGREES;
            bone.field_3674 += value[2] * DEGREES;
        }
        if (sample(track.position(), seconds, value)) {
            // Geo y runs up, the baked part's y runs down.
            bone.field_3657 += value[0];
            bone.field_3656 -= value[1];
            bone.field_3655 += value[2];
        }
        if (sample(track.scale(), seconds, value)) {
            bone.field_37938 = value[0];
            bone.field_37939 = value[1];
            bone.field_37940 = value[2];
        }
    }

    /** The channel's value at {@code seconds}, held at its first and last keys; false for an empty channel. */
    private static boolean sample(List<Key> keys, float seconds, float[] out) {
        if (keys.isEmpty()) return false;
        int next = 0;
        while (next < keys.size() && keys.get(next).time() <= seconds) next++;
        Key from = keys.get(Math.max(0, next - 1));
        Key to = keys.get(Math.min(keys.size() - 1, next));
        float span = to.time() - from.time();
        float t = span > 0 ? to.easing().apply((seconds - from.time()) / span, to.arg()) : 0f;
        for (int i = 0; i < 3; i++) out[i] = from.value()[i] + (to.value()[i] - from.value()[i]) * t;
        return true;
    }

    /**
     * Reads an animation file: {@code animations.<name>.animation_length} and
     * {@code bones.<bone>.rotation|position|scale}, each a constant {@code [x, y, z]} or keyframes by
     * time, a key being {@code [x, y, z]} or {@code {"vector", "easing", "easingArgs"}}.
     */
    static Map<String, Clip> parse(JsonObject file) {
        Map<String, Clip> clips = new HashMap<>();
        for (var entry : file.getAsJsonObject("animations").entrySet()) {
            JsonObject clip = entry.getValue().getAsJsonObject();
            Map<String, Track> bones = new HashMap<>();
            float end = 0f;
            if (clip.has("bones")) {
                for (var bone : clip.getAsJsonObject("bones").entrySet()) {
                    JsonObject channels = bone.getValue().getAsJsonObject();
                    Track track = new Track(keys(channels.get("rotation")), keys(channels.get("position")),
                            keys(channels.get("scale")));
                    bones.put(bone.getKey(), track);
                    for (List<Key> keys : List.of(track.rotation(), track.position(), track.scale())) {
                        if (!keys.isEmpty()) end = Math.max(end, keys.get(keys.size() - 1).time());
                    }
                }
            }
            // Without a stated length the clip ends at its last key.
            float length = clip.has("animation_length") ? clip.get("animation_length").getAsFloat() : end;
            clips.put(entry.getKey(), new Clip(length, Map.copyOf(bones)));
        }
        return Map.copyOf(clips);
    }

    private static List<Key> keys(@Nullable JsonElement channel) {
        if (channel == null) return List.of();
        // A bare vector holds for the whole clip.
        if (channel.isJsonArray()) return List.of(key(0f, channel));
        List<Key> keys = new ArrayList<>();
        for (var entry : channel.getAsJsonObject().entrySet()) {
            keys.add(key(Float.parseFloat(entry.getKey()), entry.getValue()));
        }
        keys.sort(Comparator.comparingDouble(Key::time));
        return keys;
    }

    private static Key key(float time, JsonElement value) {
        if (value.isJsonArray()) return new Key(time, vector(value.getAsJsonArray()), Easing.LINEAR, Float.NaN);
        JsonObject key = value.getAsJsonObject();
        Easing easing = key.has("easing") ? Easing.named(key.get("easing").getAsString()) : Easing.LINEAR;
        // NaN asks the easing for its usual argument.
        float arg = key.has("easingArgs") ? key.getAsJsonArray("easingArgs").get(0).getAsFloat() : Float.NaN;
        return new Key(time, vector(key.getAsJsonArray("vector")), easing, arg);
    }

    private static float[] vector(JsonArray array) {
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }
}
