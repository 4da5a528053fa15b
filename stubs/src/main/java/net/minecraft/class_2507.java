// Stand-in for Minecraft's class_2507 (reads and writes NBT files); only what the host uses.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class class_2507 {
    private class_2507() {
    }

    /** Writes the compound to the file in NBT's binary form: per entry its type, its name and its value. */
    public static void write(class_2487 nbt, Path file) throws IOException {
        // Only the compound's entries and its end byte are written. The game writes a root header
        // (type 10 and an empty name) first and expects one when reading, so files written here
        // and the game's do not read each other.
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            write(nbt, out);
        }
    }

    /** The compound written to the file. */
    public static class_2487 read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            return (class_2487) read((byte) 10, in);
        }
    }

    private static void write(class_2520 tag, DataOutput out) throws IOException {
        switch (tag) {
            case class_2487 compound -> {
                for (String key : compound.method_10541()) {
                    out.writeByte(compound.method_10580(key).method_10711());
                    out.writeUTF(key);
                    write(compound.method_10580(key), out);
                }
                out.writeByte(0);
            }
            case class_2499 list -> {
                out.writeByte(list.elementType());
                out.writeInt(list.size());
                for (class_2520 element : list) {
                    write(element, out);
                }
            }
            case class_2519 string -> out.writeUTF(string.method_10714());
            case class_2487.Value value -> {
                switch (value.value()) {
                    case Byte b -> out.writeByte(b);
                    case Integer i -> out.writeInt(i);
                    case Long l -> out.writeLong(l);
                    case Float f -> out.writeFloat(f);
                    case Double d -> out.writeDouble(d);
                    case int[] ints -> {
                        out.writeInt(ints.length);
                        for (int i : ints) {
                            out.writeInt(i);
                        }
                    }
                    case long[] longs -> {
                        out.writeInt(longs.length);
                        for (long l : longs) {
                            out.writeLong(l);
                        }
                    }
                    default -> throw new IOException("No NBT form for " + value.value());
                }
            }
            default -> throw new IOException("No NBT form for " + tag);
        }
    }

    private static class_2520 read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 10 -> {
                class_2487 compound = new class_2487();
                for (byte entry = in.readByte(); entry != 0; entry = in.readByte()) {
                    String key = in.readUTF();
                    compound.method_10566(key, read(entry, in));
                }
                yield compound;
            }
            case 9 -> {
                byte element = in.readByte();
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(element, in));
                }
                yield list;
            }
            case 8 -> class_2519.method_23256(in.readUTF());
            case 1 -> new class_2487.Value(in.readByte(), type);
            case 3 -> new class_2487.Value(in.readInt(), type);
            case 4 -> new class_2487.Value(in.readLong(), type);
            case 5 -> new class_2487.Value(in.readFloat(), type);
            case 6 -> new class_2487.Value(in.readDouble(), type);
            case 11 -> {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.readInt();
                }
                yield new class_2487.Value(ints, type);
            }
            case 12 -> {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.readLong();
                }
                yield new class_2487.Value(longs, type);
            }
            // Short (2) and byte-array (7) tags throw here, though the game reads both.
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }
}
