// Stand-in for Minecraft's class_9129 (a network byte buffer); only what this project uses.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class class_9129 {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private class_9129 put(long value, int count) {
        if (writerIndex + count > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + count));
        }
        for (int i = count - 1; i >= 0; i--) {
            bytes[writerIndex++] = (byte) (value >>> (8 * i));
        }
        return this;
    }

    private long take(int count) {
        if (readerIndex + count > writerIndex) {
            throw new IndexOutOfBoundsException("read past the end of the buffer");
        }
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (bytes[readerIndex++] & 0xFF);
        }
        return value;
    }

    public class_9129 method_52964(boolean value) {
        return put(value ? 1 : 0, 1);
    }

    public class_9129 method_52997(int value) {
        return put(value, 1);
    }

    public class_9129 method_53002(int value) {
        return put(value, 4);
    }

    public class_9129 method_52974(long value) {
        return put(value, 8);
    }

    public class_9129 method_52941(float value) {
        return put(Float.floatToIntBits(value), 4);
    }

    public class_9129 method_52940(double value) {
        return put(Double.doubleToLongBits(value), 8);
    }

    public class_9129 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            put((value & 0x7F) | 0x80, 1);
            value >>>= 7;
        }
        return put(value, 1);
    }

    public class_9129 method_10797(UUID value) {
        return put(value.getMostSignificantBits(), 8).put(value.getLeastSignificantBits(), 8);
    }

    public class_9129 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    public class_9129 method_10814(String value) {
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        method_10804(text.length);
        for (byte b : text) {
            put(b, 1);
        }
        return this;
    }

    public boolean readBoolean() {
        return take(1) != 0;
    }

    public byte readByte() {
        return (byte) take(1);
    }

    public int readInt() {
        return (int) take(4);
    }

    public long readLong() {
        return take(8);
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Unlike the game's reader, which throws once a var-int runs past five bytes, this loop keeps
     * reading until a byte lacks the high bit, with no limit.
     */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    public class_2960 method_10810() {
        return class_2960.method_60654(method_19772());
    }

    /**
     * Unlike the game, which caps a string read this way at 32767 characters, this reads whatever
     * length the var-int prefix gives.
     */
    public String method_19772() {
        int length = method_10816();
        if (readerIndex + length > writerIndex) {
            throw new IndexOutOfBoundsException("read past the end of the buffer");
        }
        String text = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return text;
    }

    /** Reads a string, failing when it is longer than {@code maxLength}. */
    public String method_10800(int maxLength) {
        String text = method_19772();
        if (text.length() > maxLength) {
            throw new IllegalStateException("string longer than " + maxLength);
        }
        return text;
    }
}
