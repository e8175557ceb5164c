package com.example.examplemod.item;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/** The legacy Totem of Undying; while its owner's totem buff lasts it is marked empowered. */
public class ItemLegacyTotem extends Item {

    private static final String KEY_EMPOWERED = "HexLegacyTotemEmpowered";
    private static final String KEY_PROFILE = "HexLegacyTotemProfile";
    private static final String KEY_TICKS = "HexLegacyTotemTicks";

    /** Marks the totem empowered by the buff profile for the given ticks. */
    public static void markEmpowered(ItemStack s, int profile, int ticks) {
        NBTTagCompound runtime = HexUnifiedNBT.ensureItemSection(s, HexUnifiedNBT.SECTION_RUNTIME);
        if (runtime == null) return;
        runtime.func_74757_a(KEY_EMPOWERED, true);
        runtime.func_74768_a(KEY_PROFILE, profile);
        runtime.func_74768_a(KEY_TICKS, ticks);
    }

    public static void clearEmpowered(ItemStack s) {
        NBTTagCompound runtime = HexUnifiedNBT.peekItemSection(s, HexUnifiedNBT.SECTION_RUNTIME);
        if (runtime == null) return;
        runtime.func_82580_o(KEY_EMPOWERED);
        runtime.func_82580_o(KEY_PROFILE);
        runtime.func_82580_o(KEY_TICKS);
    }
}
