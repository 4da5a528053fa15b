// Stand-in for Minecraft's class_2487 (an NBT compound); only what this project uses.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    /**
     * Keys iterate in the order they were inserted, while the game's compound keeps an unordered
     * hash map.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, value);
    }

    public void method_10582(String key, String value) {
        method_10566(key, class_2519.method_23256(value));
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.method_10714() : "";
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public class_2499 method_10554(String key, int type) {
        return entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.elementType() == type) ? l : new class_2499();
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    record Value(Object value, byte type) implements class_2520 {
        @Override
        public byte method_10711() {
            return type;
        }
    }

    private Number number(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof Number n ? n : 0;
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public boolean method_10573(String key, int type) {
        class_2520 tag = entries.get(key);
        int t = tag == null ? 0 : tag.method_10711();
        return t == type || type == 99 && t >= 1 && t <= 6;
    }

    public void method_10569(String key, int value) {
        entries.put(key, new Value(value, (byte) 3));
    }

    public int method_10550(String key) {
        return number(key).intValue();
    }

    public void method_10544(String key, long value) {
        entries.put(key, new Value(value, (byte) 4));
    }

    public long method_10537(String key) {
        return number(key).longValue();
    }

    public void method_10548(String key, float value) {
        entries.put(key, new Value(value, (byte) 5));
    }

    public float method_10583(String key) {
        return number(key).floatValue();
    }

    public void method_10549(String key, double value) {
        entries.put(key, new Value(value, (byte) 6));
    }

    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    public void method_10556(String key, boolean value) {
        entries.put(key, new Value((byte) (value ? 1 : 0), (byte) 1));
    }

    public boolean method_10577(String key) {
        return number(key).byteValue() != 0;
    }

    public void method_25927(String key, UUID value) {
        long hi = value.getMostSignificantBits(), lo = value.getLeastSignificantBits();
        entries.put(key, new Value(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}, (byte) 11));
    }

    public boolean method_25928(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof int[] a && a.length == 4;
    }

    /**
     * A missing or malformed entry still returns a UUID here, while the game throws.
     */
    public UUID method_25926(String key) {
        int[] a = entries.get(key) instanceof Value v && v.value() instanceof int[] i && i.length == 4 ? i : new int[4];
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /**
     * Arrays are copied on put and on get. A Value holding an array compares by identity, so two
     * compounds with equal arrays compare unequal. The game's array tags share the array and
     * compare contents.
     */
    public void method_10539(String key, int[] value) {
        entries.put(key, new Value(value.clone(), (byte) 11));
    }

    public int[] method_10561(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof int[] a ? a.clone() : new int[0];
    }

    public void method_10564(String key, long[] value) {
        entries.put(key, new Value(value.clone(), (byte) 12));
    }

    public long[] method_10565(String key) {
        return entries.get(key) instanceof Value v && v.value() instanceof long[] a ? a.clone() : new long[0];
    }

    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    public boolean method_33133() {
        return entries.isEmpty();
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && other.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    /**
     * Only nested compounds are copied, so lists and other tags are shared with the original,
     * while the game copies every element.
     */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v instanceof class_2487 c ? c.method_10553() : v));
        return copy;
    }

    @Override
    public byte method_10711() {
        return 10;
    }
}
