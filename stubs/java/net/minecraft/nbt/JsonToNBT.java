// Stand-in for Minecraft 1.7.10's JsonToNBT: parses the NBT text form ({a:1,b:"x",c:[1b,2b]})
// into tags. Numbers take their type from a suffix (b, s, L, f, d); a plain whole number is an
// int and a plain decimal a double; true/false are bytes; a list of plain ints is an int array.
package net.minecraft.nbt;

public class JsonToNBT {
    private final String text;
    private int pos;

    private JsonToNBT(String text) {
        this.text = text;
    }

    public static NBTBase func_150315_a(String text) throws NBTException {
        JsonToNBT parser = new JsonToNBT(text == null ? "" : text);
        NBTBase value = parser.value();
        parser.skip();
        if (parser.pos < parser.text.length()) throw parser.error("Unexpected trailing text");
        return value;
    }

    private NBTException error(String message) {
        return new NBTException(message + " at " + pos + ": " + text);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean take(char c) {
        skip();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private NBTBase value() throws NBTException {
        skip();
        if (pos >= text.length()) throw error("Missing value");
        char c = text.charAt(pos);
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"') return new NBTBase.Str(quoted());
        return primitive(token(",]}"));
    }

    private NBTTagCompound compound() throws NBTException {
        NBTTagCompound tag = new NBTTagCompound();
        pos++;
        if (take('}')) return tag;
        do {
            skip();
            String key = pos < text.length() && text.charAt(pos) == '"' ? quoted() : token(",:]}");
            if (!take(':')) throw error("Expected ':'");
            tag.func_74782_a(key, value());
        } while (take(','));
        if (!take('}')) throw error("Expected '}'");
        return tag;
    }

    private NBTBase list() throws NBTException {
        pos++;
        java.util.List<NBTBase> items = new java.util.ArrayList<NBTBase>();
        boolean plainInts = true;
        if (!take(']')) {
            do {
                skip();
                int start = pos;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
                if (pos > start && pos < text.length() && text.charAt(pos) == ':') pos++; // index prefix
                else pos = start;
                skip();
                int valueStart = pos;
                NBTBase item = value();
                plainInts &= item.func_74732_a() == 3 && text.substring(valueStart, pos).trim().matches("-?\\d+");
                items.add(item);
            } while (take(','));
            if (!take(']')) throw error("Expected ']'");
        }
        if (plainInts && !items.isEmpty()) {
            int[] ints = new int[items.size()];
            for (int i = 0; i < ints.length; i++) ints[i] = ((NBTBase.Num) items.get(i)).value.intValue();
            return new NBTBase.Ints(ints);
        }
        NBTTagList list = new NBTTagList();
        for (NBTBase item : items) list.func_74742_a(item);
        return list;
    }

    private String quoted() throws NBTException {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) sb.append(text.charAt(pos++));
            else if (c == '"') return sb.toString();
            else sb.append(c);
        }
        throw error("Unterminated string");
    }

    private String token(String stops) {
        skip();
        int start = pos;
        while (pos < text.length() && stops.indexOf(text.charAt(pos)) < 0) pos++;
        return text.substring(start, pos).trim();
    }

    private static NBTBase primitive(String t) {
        try {
            if (t.matches("-?\\d+[bB]")) return new NBTBase.Num(1, Byte.parseByte(t.substring(0, t.length() - 1)));
            if (t.matches("-?\\d+[sS]")) return new NBTBase.Num(2, Short.parseShort(t.substring(0, t.length() - 1)));
            if (t.matches("-?\\d+[lL]")) return new NBTBase.Num(4, Long.parseLong(t.substring(0, t.length() - 1)));
            if (t.matches("-?\\d+")) return new NBTBase.Num(3, Integer.parseInt(t));
            if (t.matches("-?(\\d+\\.?\\d*|\\.\\d+)[fF]")) return new NBTBase.Num(5, Float.parseFloat(t.substring(0, t.length() - 1)));
            if (t.matches("-?(\\d+\\.?\\d*|\\.\\d+)[dD]?")) return new NBTBase.Num(6, Double.parseDouble(t.replaceAll("[dD]$", "")));
        } catch (NumberFormatException tooLarge) {
            return new NBTBase.Str(t);
        }
        if ("true".equalsIgnoreCase(t)) return new NBTBase.Num(1, (byte) 1);
        if ("false".equalsIgnoreCase(t)) return new NBTBase.Num(1, (byte) 0);
        return new NBTBase.Str(t);
    }
}
