// Stand-in for Minecraft 1.7.10's RegistryNamespaced: objects by "domain:name".
package net.minecraft.util;

import java.util.HashMap;
import java.util.Map;

public class RegistryNamespaced {
    private final Map<String, Object> byName = new HashMap<String, Object>();

    /** putObject */
    public void func_82595_a(String name, Object value) {
        // Unlike Minecraft's bimap registry, one object may sit under two names.
        byName.put(name.contains(":") ? name : "minecraft:" + name, value);
    }

    /** getObject */
    public Object func_82594_a(String name) {
        return byName.get(name.contains(":") ? name : "minecraft:" + name);
    }

    /** getNameForObject */
    public String func_148750_c(Object value) {
        for (Map.Entry<String, Object> e : byName.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }
}
