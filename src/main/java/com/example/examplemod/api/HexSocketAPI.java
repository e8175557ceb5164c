package com.example.examplemod.api;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * The gems socketed in a host item. They live in the item's Sockets section
 * (HexColorText/Sockets/Gems), one compound per filled socket in socket order: the gem
 * item's registry name ("id"), its meta ("Damage"), its own tag ("tag") and its key ("Key").
 */
public final class HexSocketAPI {
    private static final String TAG_GEMS = "Gems";

    private HexSocketAPI() {}

    public static int getSocketsFilled(ItemStack host) {
        return gems(host).func_74745_c();
    }

    /** The gem in filled socket {@code i}, or null when its item is unknown. */
    public static ItemStack getGemAt(ItemStack host, int i) {
        NBTTagCompound entry = entry(host, i);
        if (entry == null) return null;
        Object item = Item.field_150901_e.func_82594_a(entry.func_74779_i("id"));
        if (!(item instanceof Item)) return null;
        ItemStack gem = new ItemStack((Item) item, 1, entry.func_74765_d("Damage"));
        if (entry.func_150297_b("tag", 10)) gem.func_77982_d((NBTTagCompound) entry.func_74775_l("tag").func_74737_b());
        return gem;
    }

    /** The stored key of the gem in filled socket {@code i}, "" when none. */
    public static String getGemKeyAt(ItemStack host, int i) {
        NBTTagCompound entry = entry(host, i);
        return entry == null ? "" : entry.func_74779_i("Key");
    }

    private static NBTTagList gems(ItemStack host) {
        NBTTagCompound sockets = HexUnifiedNBT.peekItemSection(host, HexUnifiedNBT.SECTION_SOCKETS);
        return sockets == null ? new NBTTagList() : sockets.func_150295_c(TAG_GEMS, 10);
    }

    private static NBTTagCompound entry(ItemStack host, int i) {
        NBTTagList gems = gems(host);
        return i >= 0 && i < gems.func_74745_c() ? gems.func_150305_b(i) : null;
    }
}
