// Stand-in for Minecraft's class_4280 (a list widget of rows, one selectable); only what this project uses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_4280<E extends class_4280.class_4281<E>> implements class_364, class_4068 {
    protected int field_22758;
    protected int y;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private E focused;

    public class_4280(class_310 client, int width, int height, int y, int itemHeight) {
        this.field_22758 = width;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    protected int method_25321(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public List<E> method_25396() {
        return entries;
    }

    public void method_25313(E entry) {
        selected = entry;
    }

    public E method_25334() {
        return selected;
    }

    /**
     * Does nothing, because this list never scrolls; Minecraft scrolls the list so that the entry
     * is centred.
     */
    protected void method_25324(E entry) {
    }

    public int method_25322() {
        return 220;
    }

    public E method_25336() {
        return focused;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The row comes from mouseY alone, with no scroll offset and no check that mouseX falls
        // inside the row, unlike Minecraft's list.
        int row = (int) Math.floor((mouseY - y - 4) / itemHeight);
        if (row < 0 || row >= entries.size()) return false;
        focused = entries.get(row);
        return focused.method_25402(mouseX, mouseY, button);
    }

    /**
     * Only the rows are drawn, with no background, scroll bar or selection highlight, and rows
     * below the list's bottom are not clipped.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int rowWidth = method_25322();
        int left = field_22758 / 2 - rowWidth / 2;
        for (int i = 0; i < entries.size(); i++) {
            int top = y + 4 + i * itemHeight;
            boolean hovered = mouseY >= top && mouseY < top + itemHeight && mouseX >= left && mouseX < left + rowWidth;
            entries.get(i).method_25343(context, i, top, left, rowWidth, itemHeight - 4, mouseX, mouseY, hovered, delta);
        }
    }

    // Entry: one row
    public abstract static class class_4281<E extends class_4281<E>> implements class_364 {
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                int mouseX, int mouseY, boolean hovered, float tickDelta);

        public abstract class_2561 method_37006();
    }
}
