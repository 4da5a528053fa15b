// Stand-in for Minecraft's class_630 (a model part: cuboids, child parts, pivot, rotation, scale, visibility); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Stream;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1f;
    public float field_37939 = 1f;
    public float field_37940 = 1f;
    public boolean field_3665 = true;
    public boolean field_38456;
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;
    private class_5603 defaultTransform = class_5603.method_32091(0, 0, 0, 0, 0, 0);

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    public void method_32085(class_5603 transform) {
        field_3657 = transform.field_27702;
        field_3656 = transform.field_27703;
        field_3655 = transform.field_27704;
        field_3654 = transform.field_27705;
        field_3675 = transform.field_27706;
        field_3674 = transform.field_27707;
    }

    public void method_17138(class_630 other) {
        field_37938 = other.field_37938;
        field_37939 = other.field_37939;
        field_37940 = other.field_37940;
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
        field_3657 = other.field_3657;
        field_3656 = other.field_3656;
        field_3655 = other.field_3655;
    }

    public void method_41918(class_5603 transform) {
        defaultTransform = transform;
    }

    public class_5603 method_41921() {
        return defaultTransform;
    }

    public void method_41923() {
        method_32085(defaultTransform);
        field_37938 = 1f;
        field_37939 = 1f;
        field_37940 = 1f;
    }

    public boolean method_41919(String name) {
        return children.containsKey(name);
    }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public Stream<class_630> method_32088() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(class_630::method_32088));
    }

    public void method_22698(class_4587 matrices, class_4588 consumer, int light, int overlay) {
        method_22699(matrices, consumer, light, overlay, -1);
    }

    public void method_22699(class_4587 matrices, class_4588 consumer, int light, int overlay, int color) {
        if (!field_3665 || cuboids.isEmpty() && children.isEmpty()) return;
        matrices.method_22903();
        matrices.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1 || field_37939 != 1 || field_37940 != 1) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
        if (!field_38456) {
            for (class_628 cuboid : cuboids) cuboid.method_32089(matrices.method_23760(), consumer, light, overlay, color);
        }
        for (class_630 child : children.values()) child.method_22699(matrices, consumer, light, overlay, color);
        matrices.method_22909();
    }

    // Cuboid: a box of up to six textured quads, in texel units, with the cube UV layout
    public static class class_628 {
        private final List<float[]> vertices = new ArrayList<>(); // x, y, z, u, v, nx, ny, nz

        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ,
                float extraX, float extraY, float extraZ, boolean mirror, float textureWidth, float textureHeight,
                Set<class_2350> sides) {
            float x0 = x - extraX, x1 = x + sizeX + extraX;
            float y0 = y - extraY, y1 = y + sizeY + extraY;
            float z0 = z - extraZ, z1 = z + sizeZ + extraZ;
            // For a mirrored box the game also reverses the corner order of each quad; here only x
            // and the side normals flip, so corners keep the unmirrored order.
            if (mirror) {
                float swap = x0;
                x0 = x1;
                x1 = swap;
            }
            float mx = mirror ? -1 : 1;
            float a = u, b = u + sizeZ, c = b + sizeX, d = c + sizeX, e = c + sizeZ, f = e + sizeX;
            float p = v, q = v + sizeZ, r = q + sizeY;
            float[] uv = {textureWidth, textureHeight};
            for (class_2350 side : class_2350.values()) {
                if (!sides.contains(side)) continue;
                switch (side) {
                    case field_11033 -> quad(uv, 0, -1, 0, b, p, c, q, x1, y0, z1, x0, y0, z1, x0, y0, z0, x1, y0, z0);
                    case field_11036 -> quad(uv, 0, 1, 0, c, q, d, p, x1, y1, z0, x0, y1, z0, x0, y1, z1, x1, y1, z1);
                    case field_11043 -> quad(uv, 0, 0, -1, b, q, c, r, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
                    case field_11035 -> quad(uv, 0, 0, 1, e, q, f, r, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
                    case field_11039 -> quad(uv, -mx, 0, 0, a, q, b, r, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
                    case field_11034 -> quad(uv, mx, 0, 0, c, q, e, r, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
                }
            }
        }

        // Four corners taking the UVs (u2, v1), (u1, v1), (u1, v2), (u2, v2) in turn.
        private void quad(float[] size, float nx, float ny, float nz, float u1, float v1, float u2, float v2, float... corners) {
            float[][] uvs = {{u2, v1}, {u1, v1}, {u1, v2}, {u2, v2}};
            for (int i = 0; i < 4; i++) {
                vertices.add(new float[]{corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2],
                        uvs[i][0] / size[0], uvs[i][1] / size[1], nx, ny, nz});
            }
        }

        public void method_32089(class_4587.class_4665 entry, class_4588 consumer, int light, int overlay, int color) {
            Matrix4f pose = entry.method_23761();
            Vector3f normal = new Vector3f();
            Vector3f position = new Vector3f();
            for (float[] vertex : vertices) {
                entry.method_56820(vertex[5], vertex[6], vertex[7], normal);
                pose.transformPosition(vertex[0] / 16f, vertex[1] / 16f, vertex[2] / 16f, position);
                consumer.method_23919(position.x, position.y, position.z, color, vertex[3], vertex[4], overlay, light,
                        normal.x, normal.y, normal.z);
            }
        }
    }
}
