// Stand-in for Minecraft 1.7.10's NBTTagCompound: named tags in a map, with the typed
// getters (defaults when absent or of another type), setters, copy and key set.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NBTTagCompound extends NBTBase {
    private Map<String, NBTBase> field_74784_a = new HashMap<String, NBTBase>();

    public byte func_74732_a() { return 10; }

    public Set func_150296_c() { return field_74784_a.keySet(); }

    public void func_74782_a(String key, NBTBase value) { field_74784_a.put(key, value); }
    public void func_74774_a(String key, byte value) { field_74784_a.put(key, new Num(1, value)); }
    public void func_74777_a(String key, short value) { field_74784_a.put(key, new Num(2, value)); }
    public void func_74768_a(String key, int value) { field_74784_a.put(key, new Num(3, value)); }
    public void func_74772_a(String key, long value) { field_74784_a.put(key, new Num(4, value)); }
    public void func_74776_a(String key, float value) { field_74784_a.put(key, new Num(5, value)); }
    public void func_74780_a(String key, double value) { field_74784_a.put(key, new Num(6, value)); }
    public void func_74778_a(String key, String value) { field_74784_a.put(key, new Str(value)); }
    public void func_74773_a(String key, byte[] value) { field_74784_a.put(key, new Bytes(value)); }
    public void func_74783_a(String key, int[] value) { field_74784_a.put(key, new Ints(value)); }
    public void func_74757_a(String key, boolean value) { func_74774_a(key, (byte) (value ? 1 : 0)); }

    public NBTBase func_74781_a(String key) { return field_74784_a.get(key); }

    /** The type id of the tag stored under key, 0 when absent. */
    public byte func_150299_b(String key) {
        NBTBase tag = field_74784_a.get(key);
        return tag == null ? 0 : tag.func_74732_a();
    }

    public boolean func_74764_b(String key) { return field_74784_a.containsKey(key); }

    /** hasKey(key, type); type 99 matches any number. */
    public boolean func_150297_b(String key, int type) {
        byte id = func_150299_b(key);
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }

    private Number num(String key) {
        NBTBase tag = field_74784_a.get(key);
        return tag instanceof Num ? ((Num) tag).value : Integer.valueOf(0);
    }

    public byte func_74771_c(String key) { return num(key).byteValue(); }
    public short func_74765_d(String key) { return num(key).shortValue(); }
    public int func_74762_e(String key) { return num(key).intValue(); }
    public long func_74763_f(String key) { return num(key).longValue(); }
    public float func_74760_g(String key) { return num(key).floatValue(); }
    public double func_74769_h(String key) { return num(key).doubleValue(); }
    public boolean func_74767_n(String key) { return func_74771_c(key) != 0; }

    public String func_74779_i(String key) {
        NBTBase tag = field_74784_a.get(key);
        return tag instanceof Str ? ((Str) tag).value : "";
    }

    public byte[] func_74770_j(String key) {
        NBTBase tag = field_74784_a.get(key);
        return tag instanceof Bytes ? ((Bytes) tag).value : new byte[0];
    }

    public int[] func_74759_k(String key) {
        NBTBase tag = field_74784_a.get(key);
        return tag instanceof Ints ? ((Ints) tag).value : new int[0];
    }

    public NBTTagCompound func_74775_l(String key) {
        NBTBase tag = field_74784_a.get(key);
        return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    public NBTTagList func_150295_c(String key, int type) {
        NBTBase tag = field_74784_a.get(key);
        if (!(tag instanceof NBTTagList)) return new NBTTagList();
        NBTTagList list = (NBTTagList) tag;
        return list.func_74745_c() > 0 && list.func_150303_d() != type ? new NBTTagList() : list;
    }

    public void func_82580_o(String key) { field_74784_a.remove(key); }

    public boolean func_82582_d() { return field_74784_a.isEmpty(); }

    public NBTBase func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : field_74784_a.entrySet()) {
            copy.field_74784_a.put(e.getKey(), e.getValue().func_74737_b());
        }
        return copy;
    }

    void write(DataOutput out) throws IOException {
        for (Map.Entry<String, NBTBase> e : field_74784_a.entrySet()) {
            out.writeByte(e.getValue().func_74732_a());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * No nesting-depth or size limit is checked in this stub, while the real read throws past a
     * depth of 512 and counts bytes against a size tracker.
     */
    void read(DataInput in) throws IOException {
        field_74784_a.clear();
        byte id;
        while ((id = in.readByte()) != 0) {
            String key = in.readUTF();
            NBTBase tag = NBTBase.create(id);
            tag.read(in);
            field_74784_a.put(key, tag);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys are sorted, so equal contents give the same text for NBTBase's equals and hashCode
        // to compare; the real compound prints in map order with a comma after each entry.
        for (Map.Entry<String, NBTBase> e : new java.util.TreeMap<String, NBTBase>(field_74784_a).entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
