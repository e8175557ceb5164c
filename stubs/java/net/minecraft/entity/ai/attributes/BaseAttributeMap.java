// Stand-in for Minecraft 1.7.10's BaseAttributeMap: an entity's attributes by name.
package net.minecraft.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class BaseAttributeMap {
    private final Map<String, IAttributeInstance> byName = new HashMap<String, IAttributeInstance>();

    /** registerAttribute */
    public IAttributeInstance func_111150_b(IAttribute attribute) {
        final double[] value = {attribute.func_111110_b()};
        IAttributeInstance instance = new IAttributeInstance() {
            // Gives the stored base value with no modifiers and no clamping to the attribute's
            // range, unlike the real instance.
            public double func_111126_e() { return value[0]; }
            public void func_111128_a(double base) { value[0] = base; }
        };
        byName.put(attribute.func_111108_a(), instance);
        return instance;
    }

    /** getAttributeInstance */
    public IAttributeInstance func_111151_a(IAttribute attribute) {
        return byName.get(attribute.func_111108_a());
    }

    /** getAttributeInstanceByName */
    public IAttributeInstance func_111152_a(String name) {
        return byName.get(name);
    }
}
