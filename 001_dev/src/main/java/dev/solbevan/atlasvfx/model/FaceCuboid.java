package dev.solbevan.atlasvfx.model;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2350;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * A cuboid whose quads are emitted only for the faces the model maps, the rest culled. The cube UV layout folds the
 * six faces into a cross; each quad is matched back to its face by its texture coordinates, and each mapped face gets
 * its own UV rectangle. Each face keeps the normal of its first vertex.
 */
public final class FaceCuboid extends class_630.class_628 {
    private final float[] positions; // 3 per vertex, kept faces only, in render order
    private final float[] uvs;       // 2 per vertex
    private final float[] normals;   // 3 per face
    private final int faces;

    private FaceCuboid(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float inflate, boolean mirror,
                       float textureWidth, float textureHeight, float[] positions, float[] uvs, float[] normals) {
        // The superclass is built with no directions, so it holds no quads of its own; only the
        // captured arrays are drawn.
        super(0, 0, x, y, z, sizeX, sizeY, sizeZ, inflate, inflate, inflate, mirror, textureWidth, textureHeight,
                EnumSet.noneOf(class_2350.class));
        this.positions = positions;
        this.uvs = uvs;
        this.normals = normals;
        this.faces = normals.length / 3;
    }

    /** Builds the geometry for the faces present in {@code faces}, capturing the quads Minecraft emits for the full cuboid. */
    public static FaceCuboid of(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float inflate, boolean mirror,
                                float textureWidth, float textureHeight, Map<class_2350, GeoModel.FaceUv> faces) {
        class_630.class_628 full = new class_630.class_628(0, 0, x, y, z, sizeX, sizeY, sizeZ, inflate, inflate, inflate,
                mirror, textureWidth, textureHeight, EnumSet.allOf(class_2350.class));
        Recorder recorder = new Recorder();
        // Drawing with an identity pose records the cuboid's raw corner positions and its texture
        // coordinates, normalised to 0..1.
        full.method_32089(new class_4587().method_23760(), recorder, 0, 0, -1);
        List<float[]> planes = new ArrayList<>(); // [x, y, z, u, v, nx, ny, nz]
        // Each group of four recorded vertices is one quad of the full cuboid.
        for (int quad = 0; quad < recorder.count / 4; quad++) {
            Region region = Region.of(recorder, quad, sizeX, sizeY, sizeZ, textureWidth, textureHeight);
            GeoModel.FaceUv face = region == null ? null : faces.get(region.face);
            if (face == null) {
                continue; // an unmapped face is simply not emitted
            }
            for (int vertex = 0; vertex < 4; vertex++) {
                int index = quad * 4 + vertex;
                float u = recorder.u[index] * textureWidth;
                float v = recorder.v[index] * textureHeight;
                // Which rectangle edge this vertex sat on tells which edge of the mapped region to pin it to, so the
                // map can be flipped or placed anywhere.
                boolean low = Math.abs(u - region.u1) <= Math.abs(u - region.u2);
                boolean top = Math.abs(v - region.v1) <= Math.abs(v - region.v2);
                planes.add(new float[]{recorder.x[index], recorder.y[index], recorder.z[index],
                        (low ? face.u() : face.u() + face.width()) / textureWidth,
                        (top ? face.v() : face.v() + face.height()) / textureHeight,
                        recorder.nx[index], recorder.ny[index], recorder.nz[index]});
            }
        }
        int vertices = planes.size();
        float[] positions = new float[vertices * 3];
        float[] uvs = new float[vertices * 2];
        // This holds one normal per quad, taken from the quad's first vertex.
        float[] normals = new float[(vertices / 4) * 3];
        for (int index = 0; index < vertices; index++) {
            float[] vertex = planes.get(index);
            positions[index * 3] = vertex[0];
            positions[index * 3 + 1] = vertex[1];
            positions[index * 3 + 2] = vertex[2];
            uvs[index * 2] = vertex[3];
            uvs[index * 2 + 1] = vertex[4];
            if (index % 4 == 0) {
                normals[(index / 4) * 3] = vertex[5];
                normals[(index / 4) * 3 + 1] = vertex[6];
                normals[(index / 4) * 3 + 2] = vertex[7];
            }
        }
        return new FaceCuboid(x, y, z, sizeX, sizeY, sizeZ, inflate, mirror, textureWidth, textureHeight,
                positions, uvs, normals);
    }

    /** The number of faces the model maps. */
    public int faceCount() {
        return faces;
    }

    @Override
    public void method_32089(class_4587.class_4665 entry, class_4588 consumer, int light, int overlay, int color) {
        Matrix4f pose = entry.method_23761();
        Vector3f normal = new Vector3f();
        Vector4f position = new Vector4f();
        for (int face = 0; face < faces; face++) {
            entry.method_56820(normals[face * 3], normals[face * 3 + 1], normals[face * 3 + 2], normal);
            for (int vertex = 0; vertex < 4; vertex++) {
                int index = face * 4 + vertex;
                // Positions were stored in texel units (times 16), so dividing by 16 returns them
                // to model units before posing.
                pose.transform(positions[index * 3] / 16f, positions[index * 3 + 1] / 16f, positions[index * 3 + 2] / 16f,
                        1f, position);
                consumer.method_23919(position.x(), position.y(), position.z(), color,
                        uvs[index * 2], uvs[index * 2 + 1], overlay, light, normal.x(), normal.y(), normal.z());
            }
        }
    }

    /** A face's texel rectangle in the cube UV layout, corner to corner. */
    private record Region(class_2350 face, float u1, float v1, float u2, float v2) {
        static Region of(Recorder recorder, int quad, float sx, float sy, float sz, float width, float height) {
            float minU = Float.MAX_VALUE;
            float maxU = -Float.MAX_VALUE;
            float minV = Float.MAX_VALUE;
            float maxV = -Float.MAX_VALUE;
            for (int vertex = 0; vertex < 4; vertex++) {
                // Min and max U and V are all compared, so regions that share three edges are
                // still told apart by the fourth.
                minU = Math.min(minU, recorder.u[quad * 4 + vertex] * width);
                maxU = Math.max(maxU, recorder.u[quad * 4 + vertex] * width);
                minV = Math.min(minV, recorder.v[quad * 4 + vertex] * height);
                maxV = Math.max(maxV, recorder.v[quad * 4 + vertex] * height);
            }
            // The six face rectangles of the cube UV layout; the quad goes to the closest one.
            Region[] regions = {
                    new Region(class_2350.field_11033, sz, 0, sz + sx, sz),
                    new Region(class_2350.field_11036, sz + sx, sz, sz + 2 * sx, 0),
                    new Region(class_2350.field_11039, 0, sz, sz, sz + sy),
                    new Region(class_2350.field_11043, sz, sz, sz + sx, sz + sy), // north
                    new Region(class_2350.field_11034, sz + sx, sz, 2 * sz + sx, sz + sy),
                    new Region(class_2350.field_11035, 2 * sz + sx, sz, 2 * sz + 2 * sx, sz + sy)
            };
            Region best = null;
            float bestScore = Float.MAX_VALUE;
            for (Region region : regions) {
                // The quad goes to the region with the smallest summed distance; on a tie, the
                // first listed region keeps the match.
                float score = Math.abs(Math.min(region.u1, region.u2) - minU)
                        + Math.abs(Math.max(region.u1, region.u2) - maxU)
                        + Math.abs(Math.min(region.v1, region.v2) - minV)
                        + Math.abs(Math.max(region.v1, region.v2) - maxV);
                if (score < bestScore) {
                    bestScore = score;
                    best = region;
                }
            }
            return best;
        }
    }

    private static final class Recorder implements class_4588 {
        /**
         * The arrays hold 24 entries, which is six faces of four vertices; anything beyond that is
         * dropped.
         */
        float[] x = new float[24], y = new float[24], z = new float[24];
        float[] u = new float[24], v = new float[24];
        float[] nx = new float[24], ny = new float[24], nz = new float[24];
        int count;

        @Override
        public void method_23919(float px, float py, float pz, int c, float pu, float pv, int o, int l, float pnx, float pny, float pnz) {
            if (count >= x.length) {
                return;
            }
            // Positions are scaled back by 16 so they undo the draw-time division by 16.
            x[count] = px * 16;
            y[count] = py * 16;
            z[count] = pz * 16;
            u[count] = pu;
            v[count] = pv;
            nx[count] = pnx;
            ny[count] = pny;
            nz[count] = pnz;
            count++;
        }

        @Override
        public class_4588 method_22912(float px, float py, float pz) {
            // Only the whole-vertex call is expected from a cuboid, so the per-attribute builder
            // calls record nothing.
            throw new UnsupportedOperationException("cuboids draw whole vertices");
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public class_4588 method_22913(float pu, float pv) {
            return this;
        }

        @Override
        public class_4588 method_60796(int pu, int pv) {
            return this;
        }

        @Override
        public class_4588 method_22921(int pu, int pv) {
            return this;
        }

        @Override
        public class_4588 method_22914(float px, float py, float pz) {
            return this;
        }
    }
}
