/*
 * Parses the first geometry of a Bedrock geometry JSON into records. parse reads the description
 * with defaults. bone reads each bone and passes its mirror and inflate to cube as defaults, and
 * cube chooses between box UV and per-face UV. Missing vectors become three equal fallback values
 * through vec; present ones keep whatever length the JSON array has, via floats. The records copy
 * their lists and maps into unmodifiable ones on construction.
 */
package dev.solbevan.atlasvfx.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * One geometry from a Bedrock {@code .geo.json} file, in Bedrock's coordinate space:
 * y-up, 16 units to a block.
 */
public record GeoModel(String identifier, int textureWidth, int textureHeight, List<Bone> bones) {
    public GeoModel {
        // List.copyOf rejects null elements and returns an unmodifiable list, so GeoBaker and
        // GeoRig can iterate bones() as given.
        bones = List.copyOf(bones);
    }

    public record Bone(
            String name,
            /** May name a bone that is not in this model. */
            @Nullable String parent,
            float[] pivot,
            float[] rotation,
            List<Cube> cubes
    ) {
        public Bone {
            cubes = List.copyOf(cubes);
        }

        @Nullable
        public String parent() {
            return parent;
        }
    }

    public record Cube(
            /** Minimum corner, in Bedrock's y-up, 16-unit space. */
            float[] origin,
            float[] size,
            float inflate,
            boolean mirror,
            /** When set, UVs are box UVs. Mutually exclusive with {@code faces}. */
            float @Nullable [] boxUv,
            /** Empty when box UV is set. Missing keys are invisible faces. */
            Map<Face, FaceUv> faces,
            /** Rotation pivot; {@code null} → use the cube centre. */
            float @Nullable [] pivot,
            float @Nullable [] rotation
    ) {
        public Cube {
            // Map.copyOf gives an unmodifiable map whose iteration order is unspecified, unlike
            // the EnumMap that cube passes in.
            faces = Map.copyOf(faces);
        }
    }

    /**
     * Each constant matches an upper-cased Bedrock face key, which is how cube resolves per-face
     * UV entries.
     */
    public enum Face {NORTH, SOUTH, EAST, WEST, UP, DOWN}

    /** A face rect on the texture sheet; {@code width} or {@code height} may be negative. */
    public record FaceUv(float u, float v, float width, float height) {
    }

    public static GeoModel parse(JsonObject geo) {
        // A missing or empty geometry array throws JsonParseException.
        JsonArray models = geo.getAsJsonArray("minecraft:geometry");
        if (models == null || models.isEmpty()) {
            throw new JsonParseException("no minecraft:geometry");
        }
        // Only the first geometry is read; any later entries are ignored.
        JsonObject model = models.get(0).getAsJsonObject();
        JsonObject description = model.getAsJsonObject("description");
        // Without a description, or without a field, the defaults are "geometry.unknown" and a 64
        // by 64 texture.
        String id = description != null && description.has("identifier")
                ? description.get("identifier").getAsString() : "geometry.unknown";
        int textureWidth = description != null && description.has("texture_width")
                ? description.get("texture_width").getAsInt() : 64;
        int textureHeight = description != null && description.has("texture_height")
                ? description.get("texture_height").getAsInt() : 64;

        List<Bone> bones = new ArrayList<Bone>();
        JsonArray bonesArray = model.getAsJsonArray("bones");
        // Without a bones array the model has an empty bone list.
        if (bonesArray != null) {
            for (JsonElement element : bonesArray) {
                bones.add(bone(element.getAsJsonObject()));
            }
        }
        return new GeoModel(id, textureWidth, textureHeight, bones);
    }

    private static Bone bone(JsonObject data) {
        List<Cube> cubes = new ArrayList<Cube>();
        // Bone-level mirror and inflate are the defaults for its cubes.
        boolean mirror = data.has("mirror") && data.get("mirror").getAsBoolean();
        float inflate = data.has("inflate") ? data.get("inflate").getAsFloat() : 0.0f;
        JsonArray cubesArray = data.getAsJsonArray("cubes");
        if (cubesArray != null) {
            for (JsonElement element : cubesArray) {
                cubes.add(cube(element.getAsJsonObject(), mirror, inflate));
            }
        }
        // A bone without "name" fails here, because Gson's get returns null and getAsString is
        // then called on it.
        return new Bone(
                data.get("name").getAsString(),
                data.has("parent") ? data.get("parent").getAsString() : null,
                vec(data, "pivot", 0.0f),
                vec(data, "rotation", 0.0f),
                cubes);
    }

    private static Cube cube(JsonObject data, boolean boneMirror, float boneInflate) {
        float[] boxUv = null;
        Map<Face, FaceUv> faces = new EnumMap<Face, FaceUv>(Face.class);
        JsonElement uv = data.get("uv");
        // A cube with no uv key counts as box UV at (0, 0).
        if (uv == null) {
            boxUv = new float[]{0.0f, 0.0f};
        } else if (uv.isJsonArray()) {
            // Only the first two numbers of the array are read as the box-UV offset.
            boxUv = new float[]{uv.getAsJsonArray().get(0).getAsFloat(), uv.getAsJsonArray().get(1).getAsFloat()};
        } else {
            for (Map.Entry<String, JsonElement> entry : uv.getAsJsonObject().entrySet()) {
                // A key such as "north" becomes NORTH; an unknown key makes valueOf throw
                // IllegalArgumentException.
                Face face = Face.valueOf(entry.getKey().toUpperCase(Locale.ROOT));
                JsonObject faceObj = entry.getValue().getAsJsonObject();
                float[] start = floats(faceObj.getAsJsonArray("uv"));
                // A face without uv_size gets a zero-size rectangle.
                float[] span = faceObj.has("uv_size") ? floats(faceObj.getAsJsonArray("uv_size")) : new float[]{0.0f, 0.0f};
                faces.put(face, new FaceUv(start[0], start[1], span[0], span[1]));
            }
        }
        return new Cube(
                vec(data, "origin", 0.0f),
                vec(data, "size", 0.0f),
                data.has("inflate") ? data.get("inflate").getAsFloat() : boneInflate,
                data.has("mirror") ? data.get("mirror").getAsBoolean() : boneMirror,
                boxUv,
                faces,
                data.has("pivot") ? vec(data, "pivot", 0.0f) : null,
                data.has("rotation") ? vec(data, "rotation", 0.0f) : null);
    }

    private static float[] vec(JsonObject data, String name, float fallback) {
        JsonArray array = data.getAsJsonArray(name);
        // A present array is returned at its own length, so a two-element pivot yields a
        // two-element array.
        return array == null ? new float[]{fallback, fallback, fallback} : floats(array);
    }

    private static float[] floats(JsonArray array) {
        float[] out = new float[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsFloat();
        }
        return out;
    }
}
