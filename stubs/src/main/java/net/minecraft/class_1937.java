// Stand-in for Minecraft's class_1937 (a world: its time and its entities by id); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public abstract class class_1937 implements class_5539 {
    public final boolean field_9236;
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private int nextId;
    private long time;
    private final class_5819 random = class_5819.method_43049(System.nanoTime());
    public final class_5819 field_9229 = random;
    private final class_8109 damageSources = new class_8109();

    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final class_2791 chunk = new class_2791();
    private final class_5455 registries = new class_5455();
    private int groundY = Integer.MIN_VALUE;

    protected class_1937(boolean isClient) {
        this.field_9236 = isClient;
    }

    /**
     * Ids are handed out here on spawn; Minecraft gives each entity its id when it is constructed,
     * and spawning keeps that id.
     */
    public boolean method_8649(class_1297 entity) {
        entity.method_5838(++nextId);
        entities.put(entity.method_5628(), entity);
        return true;
    }

    /** Adds an entity under the id it already has (the client's copy of a server entity keeps the server's id). */
    protected void addWithId(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public Iterable<class_1297> method_18112() {
        return entities.values();
    }

    public class_5819 method_8409() {
        return random;
    }

    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            T cast = filter.method_31796(entity);
            if (cast != null && entity.method_5829().method_994(box) && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    /** Entities of a type whose bounding box meets the box and that pass the filter. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (T entity : entitiesOf(type)) {
            if (entity.method_5829().method_994(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Flat terrain: every block below y that was never set reads as stone. */
    public void setGroundLevel(int y) {
        groundY = y;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return (pos.method_10264() < groundY ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    /**
     * Flags are ignored and no neighbours are updated; Minecraft returns false for an unchanged
     * state or a position out of height, while this always stores and returns true.
     */
    public boolean method_8652(class_2338 at, class_2680 state, int flags) {
        class_2338 pos = new class_2338(at.method_10263(), at.method_10264(), at.method_10260());
        blocks.put(pos, state);
        blockEntities.remove(pos);
        class_2586 entity = state.method_26204().createBlockEntity(pos);
        if (entity != null) {
            blockEntities.put(pos, entity);
        }
        return true;
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /**
     * Every position gets the same single chunk, where Minecraft returns the chunk that holds the
     * position.
     */
    public class_2791 method_22350(class_2338 pos) {
        return chunk;
    }

    public class_5455 method_30349() {
        return registries;
    }

    /**
     * Fixed at overworld values, where Minecraft reads the bottom and the height from the
     * dimension type.
     */
    @Override
    public int method_31607() {
        return -64;
    }

    @Override
    public int method_31605() {
        return 384;
    }

    // No light engine: open sky gives full light, anything solid overhead none.
    public int method_22339(class_2338 pos) {
        for (int y = pos.method_10264() + 1; y < method_31607() + method_31605(); y++) {
            if (!method_8320(new class_2338(pos.method_10263(), y, pos.method_10260())).method_26215()) {
                return 0;
            }
        }
        return 15;
    }

    public long method_8510() {
        return time;
    }

    public void method_18765(BooleanSupplier shouldKeepTicking) {
        time++;
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (!entity.method_31481()) {
                entity.method_5773();
            }
        }
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            entity.positionRider();
        }
        for (class_1297 entity : new ArrayList<>(entities.values())) {
            if (entity.method_31481()) {
                entities.remove(entity.method_5628());
                onRemoved(entity);
            }
        }
    }

    protected void onRemoved(class_1297 entity) {
    }

    public boolean method_8608() {
        return field_9236;
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    /**
     * Sounds are dropped here, where Minecraft plays them to nearby players.
     */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
    }

    /**
     * Particles are dropped here, where Minecraft spawns them.
     */
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    public void method_8466(class_2394 particle, boolean force, double x, double y, double z, double vx, double vy, double vz) {
    }

    /** The boxes of the solid blocks that meet the region; a block that collides fills its whole cube here. */
    public List<class_238> collisions(class_238 region) {
        List<class_238> boxes = new ArrayList<>();
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int x = class_3532.method_15357(region.field_1323); x < Math.ceil(region.field_1320); x++) {
            for (int y = class_3532.method_15357(region.field_1322); y < Math.ceil(region.field_1325); y++) {
                for (int z = class_3532.method_15357(region.field_1321); z < Math.ceil(region.field_1324); z++) {
                    if (!method_8320(cursor.method_10103(x, y, z)).method_26220(this, cursor).method_1110()) {
                        boxes.add(new class_238(x, y, z, x + 1, y + 1, z + 1));
                    }
                }
            }
        }
        return boxes;
    }

    /** No solid block meets the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        return collisions(box).isEmpty();
    }

    /** Walks the blocks along the segment and stops at the first one that collides. */
    public class_3965 method_17742(class_3959 context) {
        class_243 from = context.start(), to = context.end(), d = to.method_1020(from);
        int x = class_3532.method_15357(from.field_1352), y = class_3532.method_15357(from.field_1351), z = class_3532.method_15357(from.field_1350);
        int sx = (int) Math.signum(d.field_1352), sy = (int) Math.signum(d.field_1351), sz = (int) Math.signum(d.field_1350);
        double tx = boundary(from.field_1352, d.field_1352, x), ty = boundary(from.field_1351, d.field_1351, y), tz = boundary(from.field_1350, d.field_1350, z);
        double dtx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.field_1352), dty = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.field_1351),
                dtz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.field_1350);
        double t = 0;
        class_2350 side = class_2350.field_11036;
        while (t <= 1.0) {
            class_2338 pos = new class_2338(x, y, z);
            if (!method_8320(pos).method_26220(this, pos).method_1110()
                    || context.stopsAtFluids() && !method_8320(pos).method_26227().method_15769()) {
                return new class_3965(from.method_1019(d.method_1021(t)), side, pos, false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += dtx;
                x += sx;
                side = sx > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (ty <= tz) {
                t = ty;
                ty += dty;
                y += sy;
                side = sy > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tz;
                tz += dtz;
                z += sz;
                side = sz > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
        }
        return class_3965.method_17778(to, side, class_2338.method_49638(to));
    }

    private static double boundary(double start, double delta, int block) {
        if (delta == 0) {
            return Double.MAX_VALUE;
        }
        return ((delta > 0 ? block + 1 : block) - start) / delta;
    }

    protected <T> List<T> entitiesOf(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Entities other than {@code except} whose box meets the box and that pass the filter. */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity != except && entity.method_5829().method_994(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /**
     * The move flag is ignored and the block becomes air even in water, where Minecraft sets the
     * block of the fluid left there.
     */
    public boolean method_8650(class_2338 pos, boolean move) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** Who set an explosion off, which decides whether it may break blocks. */
    public enum class_7867 {
        field_40888, // none: no blocks break
        field_40890  // a mob: blocks break
    }

    /**
     * Fire, particles and sound are ignored, and nothing is sent to clients; Minecraft's explosion
     * can start fires and plays its sound and particles.
     */
    public class_1927 method_8454(class_1297 source, class_1282 damage, class_5362 behavior, double x, double y, double z,
                                  float power, boolean createFire, class_7867 type, class_2394 particle,
                                  class_2394 emitterParticle, class_6880<class_3414> sound) {
        class_1927 explosion = new class_1927();
        if (!field_9236) {
            explosion.explode(this, source, damage != null ? damage : class_1927.method_55108(this, source),
                    behavior != null ? behavior : new class_5362(), new class_243(x, y, z), power, type != class_7867.field_40888);
        }
        return explosion;
    }

    public static final class_5321<class_1937> field_25179 = dimension("overworld");
    public static final class_5321<class_1937> field_25180 = dimension("the_nether");
    public static final class_5321<class_1937> field_25181 = dimension("the_end");

    private static class_5321<class_1937> dimension(String name) {
        return class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("dimension")), class_2960.method_60656(name));
    }

    /** Which dimension this is; the worlds here are overworlds. */
    public class_5321<class_1937> method_27983() {
        return field_25179;
    }

    /** The entity of the class nearest the point, in the box, that the predicate accepts for the observer. */
    public <T extends class_1309> T method_21726(Class<? extends T> type, class_4051 predicate, class_1309 observer,
            double x, double y, double z, class_238 box) {
        T best = null;
        double bestDistance = Double.MAX_VALUE;
        for (T entity : method_8390(type, box, e -> predicate.method_18419(observer, e))) {
            double distance = entity.method_5707(new class_243(x, y, z));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }
        return best;
    }
}
