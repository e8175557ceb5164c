// Stand-in for Minecraft 1.7.10's Items: the vanilla swords and axes, registered by name.
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraft.item.ItemAxe;
import net.minecraft.item.ItemSword;

/**
 * Here each item is created and registered by name without a numeric id; in Minecraft, Item
 * registers them and Items only looks them up.
 */
public class Items {
    public static final Item field_151041_m = sword("wooden_sword");
    public static final Item field_151052_q = sword("stone_sword");
    public static final Item field_151040_l = sword("iron_sword");
    public static final Item field_151010_B = sword("golden_sword");
    public static final Item field_151048_u = sword("diamond_sword");
    public static final Item field_151053_p = axe("wooden_axe");
    public static final Item field_151049_t = axe("stone_axe");
    public static final Item field_151036_c = axe("iron_axe");
    public static final Item field_151006_E = axe("golden_axe");
    public static final Item field_151056_x = axe("diamond_axe");

    private static Item sword(String name) {
        Item item = new ItemSword();
        Item.field_150901_e.func_82595_a(name, item);
        return item;
    }

    private static Item axe(String name) {
        Item item = new ItemAxe();
        Item.field_150901_e.func_82595_a(name, item);
        return item;
    }
}
