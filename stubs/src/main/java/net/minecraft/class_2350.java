// Stand-in for Minecraft's class_2350 (a block face direction); only what this project uses.
package net.minecraft;

/**
 * Only the horizontal type exists in the nested enum here, whereas Minecraft also has a vertical
 * one.
 */
public enum class_2350 {
    field_11033, // down
    field_11036, // up
    field_11043, // north
    field_11035, // south
    field_11039, // west
    field_11034; // east

    private static final int[][] OFFSETS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    private static final String[] NAMES = {"down", "up", "north", "south", "west", "east"};

    public static class_2350 method_10143(int id) {
        return values()[Math.floorMod(id, 6)];
    }

    public int method_10146() {
        return ordinal();
    }

    public String method_15434() {
        return NAMES[ordinal()];
    }

    public int method_10148() {
        return OFFSETS[ordinal()][0];
    }

    public int method_10164() {
        return OFFSETS[ordinal()][1];
    }

    public int method_10165() {
        return OFFSETS[ordinal()][2];
    }

    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("No clockwise turn of " + this);
        };
    }

    public class_2351 method_10166() {
        return method_10148() != 0 ? class_2351.field_11048 : OFFSETS[ordinal()][1] != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    public enum class_2351 {
        field_11048, // x
        field_11052, // y
        field_11051  // z
    }

    public enum class_2353 {
        field_11062; // horizontal

        private static final class_2350[] HORIZONTAL = {field_11043, field_11034, field_11035, field_11039};

        public class_2350 method_10183(class_5819 random) {
            return HORIZONTAL[random.method_43048(HORIZONTAL.length)];
        }
    }
}
