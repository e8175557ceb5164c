// Stand-in for Minecraft 1.7.10's Item: an item type with its registry.
package net.minecraft.item;

import net.minecraft.util.RegistryNamespaced;

public class Item {
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();

    private String field_77774_bZ = "";
    protected boolean field_77787_bX;

    /** setUnlocalizedName */
    public Item func_77655_b(String name) {
        field_77774_bZ = name;
        return this;
    }

    /** setHasSubtypes */
    public Item func_77627_a(boolean subtypes) {
        field_77787_bX = subtypes;
        return this;
    }

    /** getUnlocalizedName(stack) */
    public String func_77667_c(ItemStack stack) {
        return "item." + field_77774_bZ;
    }
}
