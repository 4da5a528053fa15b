/*
 * Turns a parsed GeoModel into a class_630 part tree. bake indexes bones by name, groups each bone
 * under its parent, and treats bones with no parent or an unknown parent as roots. build then
 * recurses from each root, turning cubes into cuboids through cuboids, box and boxFaces, and
 * placing each part with transform relative to its parent's pivot. Every built bone part is also
 * recorded in a flat name-to-part map, which goes into BakedGeo with the root part and the GeoRig.
 * Rotated cubes become extra child parts keyed "#cube" plus a counter, beside the bone's child
 * bones.
 */
package dev.solbevan.atlasvfx.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2350;
import net.minecraft.class_5603;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

/** Bakes a {@link GeoModel} into a vanilla {@link class_630} part tree. */
public final class GeoBaker {
    /** Geo pivots are measured up from the model floor; vanilla is downward from node origins. */
    static final float ORIGIN_HEIGHT = 24.0f;

    /**
     * Passed to the class_628 constructor so whole-number box-UV cubes keep all six faces.
     */
    private static final Set<class_2350> ALL_FACES = EnumSet.allOf(class_2350.class);

    private GeoBaker() {
    }

    public static BakedGeo bake(GeoModel model) {
        // Used only to check whether a parent name exists; if two bones share a name, rootChildren
        // and parts keep only the part built last under that name.
        Map<String, GeoModel.Bone> byName = new LinkedHashMap<String, GeoModel.Bone>();
        Map<String, List<GeoModel.Bone>> children = new HashMap<String, List<GeoModel.Bone>>();
        List<GeoModel.Bone> roots = new ArrayList<GeoModel.Bone>();
        for (GeoModel.Bone bone : model.bones()) {
            byName.put(bone.name(), bone);
        }
        for (GeoModel.Bone bone : model.bones()) {
            String parent = bone.parent();
            // A parent counts only when a bone of that name exists; a bone naming a parent the
            // model lacks becomes a root.
            if (parent != null && byName.containsKey(parent)) {
                children.computeIfAbsent(parent, key -> new ArrayList<GeoModel.Bone>()).add(bone);
            } else {
                roots.add(bone); // no parent, or a dangling one
            }
        }
        // build fills this for every bone it reaches, so callers can find nested parts by bone
        // name without walking the tree.
        Map<String, class_630> parts = new LinkedHashMap<String, class_630>();
        Map<String, class_630> rootChildren = new LinkedHashMap<String, class_630>();
        for (GeoModel.Bone root : roots) {
            // Roots get a null parent pivot, so their position is measured from the model origin
            // rather than from another bone.
            rootChildren.put(root.name(), build(model, root, null, children, parts));
        }
        // This top part has no cuboids and no transform set here; it only groups the roots.
        class_630 root = new class_630(List.of(), rootChildren);
        return new BakedGeo(model, root, parts, GeoRig.of(model));
    }

    /**
     * Works depth-first. Unrotated cubes join the bone's own cuboid list, and rotated ones become
     * extra child parts. Child bones are then built with this bone's pivot as their parent pivot,
     * and the part is registered in parts before it is returned.
     */
    private static class_630 build(GeoModel model, GeoModel.Bone bone, float @Nullable [] parentPivot,
                                   Map<String, List<GeoModel.Bone>> children, Map<String, class_630> parts) {
        float[] pivot = bone.pivot();
        List<class_630.class_628> cuboids = new ArrayList<class_630.class_628>();
        Map<String, class_630> childParts = new LinkedHashMap<String, class_630>();
        // Counter for the #cube keys; it restarts at zero for each bone.
        int rotated = 0;
        for (GeoModel.Cube cube : bone.cubes()) {
            // A rotation of all zeros counts as no rotation, so such cubes stay merged into the
            // bone's part.
            if (cube.rotation() != null && !zero(cube.rotation())) {
                // A rotated cube gets its own part, pinned at its own pivot.
                float[] cubePivot = cube.pivot() != null ? cube.pivot() : centre(cube);
                class_630 part = new class_630(cuboids(model, cube, cubePivot), Map.of());
                // The position is the cube pivot relative to the bone pivot, e.g. cube pivot (0,
                // 20, 0) under bone pivot (0, 24, 0) gives (0, 4, 0).
                class_5603 cubeTransform = transform(cubePivot, pivot, cube.rotation());
                // The cube part passes the same transform to both method_32085 and method_41918,
                // as bone parts do below.
                part.method_32085(cubeTransform);
                part.method_41918(cubeTransform);
                childParts.put("#cube" + rotated++, part);
            } else {
                // Unrotated cubes are offset from the bone pivot instead of a pivot of their own.
                cuboids.addAll(cuboids(model, cube, pivot));
            }
        }
        // Children are built in the order they appear in the model's bone list.
        for (GeoModel.Bone child : children.getOrDefault(bone.name(), List.of())) {
            childParts.put(child.name(), build(model, child, pivot, children, parts));
        }
        class_630 part = new class_630(cuboids, childParts);
        // bone.rotation() is never null here, because parse fills a missing rotation with zeros.
        class_5603 transform = transform(pivot, parentPivot, bone.rotation());
        part.method_32085(transform);
        part.method_41918(transform);
        // Registered after its children, so parts holds descendants before their ancestors.
        parts.put(bone.name(), part);
        return part;
    }

    /**
     * position = local pivot − parent pivot (downward), rotation in degrees converted to radians
     * on vanilla's X/Y/Z.
     */
    static class_5603 transform(float[] pivot, float @Nullable [] parentPivot, float[] rotationDegrees) {
        // Flips y against ORIGIN_HEIGHT before subtracting. For example, pivot (2, 20, 0) under
        // parent pivot (0, 24, 0) gives x = 2, y = (24 − 20) − (24 − 24) = 4, z = 0, and a root at
        // (0, 24, 0) gets y = 0.
        float x = pivot[0];
        float y = ORIGIN_HEIGHT - pivot[1];
        float z = pivot[2];
        if (parentPivot != null) {
            x -= parentPivot[0];
            y -= ORIGIN_HEIGHT - parentPivot[1];
            z -= parentPivot[2];
        }
        // 0.017453292 is π/180, so 90 degrees becomes about 1.5708 radians.
        return class_5603.method_32091(x, y, z,
                rotationDegrees[0] * 0.017453292f,
                rotationDegrees[1] * 0.017453292f,
                rotationDegrees[2] * 0.017453292f);
    }

    /** The cube's downward box origin relative to its node origin. */
    static float[] box(GeoModel.Cube cube, float[] pivot) {
        // Example: origin (-4, 12, -2), size (8, 12, 4) and pivot (0, 24, 0) give (-4, 0, -2). The
        // box's top sits at the pivot height and it extends 12 units downward.
        float[] o = cube.origin();
        float[] s = cube.size();
        return new float[]{o[0] - pivot[0], pivot[1] - o[1] - s[1], o[2] - pivot[2]};
    }

    private static List<class_630.class_628> cuboids(GeoModel model, GeoModel.Cube cube, float[] pivot) {
        float[] at = box(cube, pivot);
        float[] s = cube.size();
        float inflate = cube.inflate();
        float texW = model.textureWidth();
        float texH = model.textureHeight();

        // Box-UV over whole-number sizes and offsets uses the vanilla cuboid directly.
        if (cube.boxUv() != null && whole(s) && whole(cube.boxUv())) {
            return List.of(new class_630.class_628(
                    Math.round(cube.boxUv()[0]), Math.round(cube.boxUv()[1]),
                    at[0], at[1], at[2], s[0], s[1], s[2],
                    inflate, inflate, inflate, cube.mirror(),
                    texW, texH, ALL_FACES));
        }
        // Fractional box-UV is synthesized as face rectangles.
        if (cube.boxUv() != null) {
            // Fractional box UV keeps the same strip layout, but each face is given its own
            // rectangle through boxFaces.
            return List.of(FaceCuboid.of(at[0], at[1], at[2], s[0], s[1], s[2],
                    inflate, cube.mirror(), texW, texH,
                    boxFaces(cube.boxUv(), s)));
        }
        // Per-face UVs are rendered directly.
        Map<class_2350, GeoModel.FaceUv> byFace = new EnumMap<class_2350, GeoModel.FaceUv>(class_2350.class);
        for (Map.Entry<GeoModel.Face, GeoModel.FaceUv> entry : cube.faces().entrySet()) {
            byFace.put(direction(entry.getKey()), entry.getValue());
        }
        // A cube with neither box UV nor any face yields no cuboid; if it is rotated, build still
        // gives it an empty part.
        if (byFace.isEmpty()) {
            return List.of();
        }
        return List.of(FaceCuboid.of(at[0], at[1], at[2], s[0], s[1], s[2],
                inflate, cube.mirror(), texW, texH, byFace));
    }

    static class_2350 direction(GeoModel.Face face) {
        // The switch covers all six Face values, so no default branch is needed.
        return switch (face) {
            case NORTH -> class_2350.field_11043;
            case SOUTH -> class_2350.field_11035;
            case EAST -> class_2350.field_11039;
            case WEST -> class_2350.field_11034;
            case UP -> class_2350.field_11033;
            case DOWN -> class_2350.field_11036;
        };
    }

    /** Box-UV layout: the four sides on one strip, top and bottom above it. */
    static Map<class_2350, GeoModel.FaceUv> boxFaces(float[] uv, float[] size) {
        // Example: uv (0, 0) and size (8, 12, 4) give EAST (0, 4, 4, 12), NORTH (4, 4, 8, 12),
        // WEST (12, 4, 4, 12), SOUTH (16, 4, 8, 12), UP (4, 0, 8, 4) and DOWN (12, 4, 8, -4).
        float u = uv[0];
        float v = uv[1];
        // Sizes are floored, so a cube 7.5 wide uses a 7-texel strip.
        float width = (float) Math.floor(size[0]);
        float height = (float) Math.floor(size[1]);
        float depth = (float) Math.floor(size[2]);
        Map<class_2350, GeoModel.FaceUv> faces = new EnumMap<class_2350, GeoModel.FaceUv>(class_2350.class);
        faces.put(direction(GeoModel.Face.EAST), new GeoModel.FaceUv(u, v + depth, depth, height));
        faces.put(direction(GeoModel.Face.NORTH), new GeoModel.FaceUv(u + depth, v + depth, width, height));
        faces.put(direction(GeoModel.Face.WEST), new GeoModel.FaceUv(u + depth + width, v + depth, depth, height));
        faces.put(direction(GeoModel.Face.SOUTH), new GeoModel.FaceUv(u + depth + width + depth, v + depth, width, height));
        faces.put(direction(GeoModel.Face.UP), new GeoModel.FaceUv(u + depth, v, width, depth));
        // Only the down face has a negative height; it starts at v + depth, the bottom edge of the
        // top row.
        faces.put(direction(GeoModel.Face.DOWN), new GeoModel.FaceUv(u + depth + width, v + depth, width, -depth));
        return faces;
    }

    private static boolean whole(float[] values) {
        for (float value : values) {
            // Compared against Math.floor, so -2.0 passes and -2.5 fails; NaN also fails because
            // it never equals itself.
            if (value != Math.floor(value)) {
                return false;
            }
        }
        return true;
    }

    /** Rotated cubes without their own pivot spin about their centre. */
    private static float[] centre(GeoModel.Cube cube) {
        float[] o = cube.origin();
        float[] s = cube.size();
        // Example: origin (-4, 12, -2) and size (8, 12, 4) give (0, 18, 0).
        return new float[]{o[0] + s[0] * 0.5f, o[1] + s[1] * 0.5f, o[2] + s[2] * 0.5f};
    }

    private static boolean zero(float[] rotation) {
        // Exact comparison; -0.0f equals 0.0f in Java, so a negative zero also counts as
        // unrotated.
        return rotation[0] == 0.0f && rotation[1] == 0.0f && rotation[2] == 0.0f;
    }
}
