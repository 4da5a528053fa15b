package dev.solbevan.atlasvfx;

/** One cap on motes shared by every pool, so several systems together never flood a frame. */
public final class FxBudget {
    private static final int MAX = 4000;

    private static int used;

    private FxBudget() {
    }

    public static boolean hasRoom() {
        return used < MAX;
    }

    /** Takes one slot if there is one. */
    public static boolean tryReserve() {
        if (used >= MAX) return false;
        used++;
        return true;
    }

    /** Gives back {@code count} slots. */
    public static void release(int count) {
        used -= count;
    }
}
