package dev.solbevan.atlasvfx;

/**
 * A reusable grid of surface points, {@code rows + 1} by {@code columns + 1}, each with a position,
 * a colour and an alpha; {@link FxPainter#surface} draws one quad per cell.
 */
public final class SurfaceGrid {
    private int rows;
    private int columns;
    private double[] xyz = new double[0];
    private int[] rgb = new int[0];
    private float[] alpha = new float[0];

    /** Resizes for {@code rows} by {@code columns} cells, keeping the arrays when they are big enough. */
    public void reset(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        int points = (rows + 1) * (columns + 1);
        if (rgb.length < points) {
            xyz = new double[points * 3];
            rgb = new int[points];
            alpha = new float[points];
        }
    }

    public void set(int r, int c, double x, double y, double z, int rgb, float alpha) {
        int i = index(r, c);
        xyz[i * 3] = x;
        xyz[i * 3 + 1] = y;
        xyz[i * 3 + 2] = z;
        this.rgb[i] = rgb;
        this.alpha[i] = alpha;
    }

    public int rows() {
        return rows;
    }

    public int columns() {
        return columns;
    }

    public double x(int r, int c) {
        return xyz[index(r, c) * 3];
    }

    public double y(int r, int c) {
        return xyz[index(r, c) * 3 + 1];
    }

    public double z(int r, int c) {
        return xyz[index(r, c) * 3 + 2];
    }

    public int rgb(int r, int c) {
        return rgb[index(r, c)];
    }

    public float alpha(int r, int c) {
        return alpha[index(r, c)];
    }

    private int index(int r, int c) {
        return r * (columns + 1) + c;
    }
}
