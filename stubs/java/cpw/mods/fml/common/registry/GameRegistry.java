// Stand-in for FML's GameRegistry: items registered under the active mod's id.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.Loader;

import net.minecraft.item.Item;

public class GameRegistry {
    public static void registerItem(Item item, String name) {
        Item.field_150901_e.func_82595_a(Loader.instance().activeModId() + ":" + name, item);
    }
}
