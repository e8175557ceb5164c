// Stand-in for Minecraft 1.7.10's NBTBase: a typed NBT value that copies itself and
// reads/writes the binary NBT form (used by ByteBufUtils to carry tags in packets).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {

    /** Type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[]. */
    public abstract byte func_74732_a();

    /** Deep copy. */
    public abstract NBTBase func_74737_b();

    abstract void write(DataOutput out) throws IOException;

    abstract void read(DataInput in) throws IOException;

    static NBTBase create(byte id) {
        switch (id) {
            case 7: return new Bytes(new byte[0]);
            case 8: return new Str("");
            case 9: return new NBTTagList();
            case 10: return new NBTTagCompound();
            case 11: return new Ints(new int[0]);
            // Every other id becomes a number tag here, 0 and unknown ids included, while the real
            // factory gives an end tag for 0 and null for an unknown id.
            default: return new Num(id, 0);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality goes by type id and text form, so two byte-array tags of the same length match
        // here, while the real byte-array tag compares the contents.
        return other instanceof NBTBase && ((NBTBase) other).func_74732_a() == func_74732_a()
                && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode() ^ func_74732_a();
    }

    /** Numbers of the six numeric types (ids 1 to 6). */
    static final class Num extends NBTBase {
        final byte id;
        Number value;

        Num(int id, Number value) {
            this.id = (byte) id;
            this.value = value;
        }

        public byte func_74732_a() { return id; }
        public NBTBase func_74737_b() { return new Num(id, value); }

        void write(DataOutput out) throws IOException {
            switch (id) {
                case 1: out.writeByte(value.byteValue()); break;
                case 2: out.writeShort(value.shortValue()); break;
                case 3: out.writeInt(value.intValue()); break;
                case 4: out.writeLong(value.longValue()); break;
                case 5: out.writeFloat(value.floatValue()); break;
                default: out.writeDouble(value.doubleValue());
            }
        }

        void read(DataInput in) throws IOException {
            switch (id) {
                case 1: value = in.readByte(); break;
                case 2: value = in.readShort(); break;
                case 3: value = in.readInt(); break;
                case 4: value = in.readLong(); break;
                case 5: value = in.readFloat(); break;
                default: value = in.readDouble();
            }
        }

        public String toString() {
            String suffix = id == 1 ? "b" : id == 2 ? "s" : id == 4 ? "L" : id == 5 ? "f" : id == 6 ? "d" : "";
            return value + suffix;
        }
    }

    static final class Str extends NBTBase {
        String value;

        /**
         * Null becomes an empty string in this stub, while the real string tag throws
         * IllegalArgumentException on null.
         */
        Str(String value) { this.value = value == null ? "" : value; }

        public byte func_74732_a() { return 8; }
        public NBTBase func_74737_b() { return new Str(value); }
        void write(DataOutput out) throws IOException { out.writeUTF(value); }
        void read(DataInput in) throws IOException { value = in.readUTF(); }
        public String toString() { return "\"" + value.replace("\"", "\\\"") + "\""; }
    }

    static final class Bytes extends NBTBase {
        byte[] value;

        Bytes(byte[] value) { this.value = value; }

        public byte func_74732_a() { return 7; }
        public NBTBase func_74737_b() { return new Bytes(value.clone()); }
        void write(DataOutput out) throws IOException { out.writeInt(value.length); out.write(value); }
        void read(DataInput in) throws IOException { value = new byte[in.readInt()]; in.readFully(value); }
        public String toString() { return "[" + value.length + " bytes]"; }
    }

    static final class Ints extends NBTBase {
        int[] value;

        Ints(int[] value) { this.value = value; }

        public byte func_74732_a() { return 11; }
        public NBTBase func_74737_b() { return new Ints(value.clone()); }

        void write(DataOutput out) throws IOException {
            out.writeInt(value.length);
            for (int v : value) out.writeInt(v);
        }

        void read(DataInput in) throws IOException {
            value = new int[in.readInt()];
            for (int i = 0; i < value.length; i++) value[i] = in.readInt();
        }

        public String toString() { return java.util.Arrays.toString(value); }
    }
}
