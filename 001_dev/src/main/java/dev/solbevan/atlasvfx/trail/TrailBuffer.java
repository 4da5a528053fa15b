package dev.solbevan.atlasvfx.trail;

/**
 * A ring of timed positions, oldest first; once full, each push drops the oldest.
 */
public final class TrailBuffer {
    private final double[] xyz;
    private final long[] times;
    private int start;
    private int size;

    public TrailBuffer(int capacity) {
        this.xyz = new double[capacity * 3];
        this.times = new long[capacity];
    }

    public void push(double x, double y, double z, long birth) {
        int slot;
        if (size < times.length) {
            slot = (start + size++) % times.length;
        } else {
            slot = start;
            start = (start + 1) % times.length;
        }
        xyz[slot * 3] = x;
        xyz[slot * 3 + 1] = y;
        xyz[slot * 3 + 2] = z;
        times[slot] = birth;
    }

    public void clear() {
        start = 0;
        size = 0;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    /** The tick sample {@code i} was taken, 0 being the oldest. */
    public long time(int i) {
        return times[slot(i)];
    }

    public double x(int i) {
        return xyz[slot(i) * 3];
    }

    public double y(int i) {
        return xyz[slot(i) * 3 + 1];
    }

    public double z(int i) {
        return xyz[slot(i) * 3 + 2];
    }

    public long newestTime() {
        return time(size - 1);
    }

    /** Squared distance from the newest sample to a point. */
    public double newestDistanceSquared(double x, double y, double z) {
        double dx = x(size - 1) - x;
        double dy = y(size - 1) - y;
        double dz = z(size - 1) - z;
        return dx * dx + dy * dy + dz * dz;
    }

    private int slot(int i) {
        return (start + i) % times.length;
    }
}
