// Stand-in for FML's EntityRegistry: mod entities registered under the active mod's id.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Loader;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;

public class EntityRegistry {
    private static final Map<String, Class<? extends Entity>> byName = new HashMap<String, Class<? extends Entity>>();

    /**
     * Id, mod and tracking arguments are ignored; FML keeps them for tracking.
     */
    public static void registerModEntity(Class<? extends Entity> entityClass, String entityName, int id, Object mod,
            int trackingRange, int updateFrequency, boolean sendsVelocityUpdates) {
        String name = Loader.instance().activeModId() + "." + entityName;
        if (byName.containsKey(name)) throw new IllegalArgumentException("Entity " + name + " is already registered");
        byName.put(name, entityClass);
    }
}
