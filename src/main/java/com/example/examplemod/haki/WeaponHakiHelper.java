package com.example.examplemod.haki;

import com.example.examplemod.util.HexUnifiedNBT;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemAxe;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Weapon haki coating rules: which weapons take a coating, the coating mode and Hakai flag kept
 * on the stack, and the modes a player's haki level allows.
 *
 * Modes: 0 off, 1 Armament (Hardening from level 2), 2 Ryuo (level 3), 3 Conqueror (level 4).
 */
public final class WeaponHakiHelper {
    private static final int MAX_LEVEL = 4;

    // Kept flat in PlayerPersisted (see HexPlayerDataOrganizer's compatibility keys).
    private static final String KEY_PLAYER_LEVEL = "HexWeaponHakiLevel";
    private static final String KEY_MODE = "Mode";
    private static final String KEY_HAKAI = "Enabled";

    private WeaponHakiHelper() {}

    public static boolean canApply(ItemStack stack) {
        return canSwordSlashWith(stack) || canAxeSlashWith(stack)
                || canScytheSlashWith(stack) || canMultiSlashWith(stack);
    }

    public static boolean canSwordSlashWith(ItemStack stack) {
        return stack != null && stack.func_77973_b() instanceof ItemSword && !canScytheSlashWith(stack);
    }

    public static boolean canAxeSlashWith(ItemStack stack) {
        return stack != null && stack.func_77973_b() instanceof ItemAxe && !canScytheSlashWith(stack);
    }

    /** Scythes are known by their registry name, whatever mod adds them. */
    public static boolean canScytheSlashWith(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return false;
        String name = Item.field_150901_e.func_148750_c(stack.func_77973_b());
        return name != null && name.toLowerCase(Locale.ROOT).indexOf("scythe") >= 0;
    }

    /** Multi-slash is a sword technique. */
    public static boolean canMultiSlashWith(ItemStack stack) {
        return canSwordSlashWith(stack);
    }

    public static int clampLevel(int level) {
        return level < 0 ? 0 : (level > MAX_LEVEL ? MAX_LEVEL : level);
    }

    public static int getPlayerHakiLevel(EntityPlayer player) {
        NBTTagCompound persisted = player == null ? null : HexUnifiedNBT.peekRawPlayerPersisted(player);
        return persisted == null ? 0 : clampLevel(persisted.func_74762_e(KEY_PLAYER_LEVEL));
    }

    /** Lowers a mode to the highest one the player's level allows. */
    public static int clampModeForPlayer(EntityPlayer player, int mode) {
        int level = getPlayerHakiLevel(player);
        int max = level >= 4 ? 3 : (level >= 3 ? 2 : (level >= 1 ? 1 : 0));
        return mode < 0 ? 0 : Math.min(mode, max);
    }

    /** Armament turns into Hardening from haki level 2. */
    public static boolean isHardeningActive(EntityPlayer player, int mode) {
        return mode == 1 && getPlayerHakiLevel(player) >= 2;
    }

    public static String getEffectiveModeName(EntityPlayer player, int mode) {
        int effective = clampModeForPlayer(player, mode);
        if (effective >= 3) return "Conqueror";
        if (effective == 2) return "Ryuo";
        if (effective == 1) return isHardeningActive(player, effective) ? "Hardening" : "Armament";
        return "Off";
    }

    public static int getMode(ItemStack stack) {
        NBTTagCompound haki = HexUnifiedNBT.peekItemSection(stack, HexUnifiedNBT.SECTION_HAKI);
        int mode = haki == null ? 0 : haki.func_74762_e(KEY_MODE);
        return mode < 0 ? 0 : (mode > 3 ? 3 : mode);
    }

    public static void setMode(ItemStack stack, int mode) {
        NBTTagCompound haki = HexUnifiedNBT.ensureItemSection(stack, HexUnifiedNBT.SECTION_HAKI);
        if (haki != null) haki.func_74768_a(KEY_MODE, mode < 0 ? 0 : (mode > 3 ? 3 : mode));
    }

    public static boolean isHakaiEnabled(ItemStack stack) {
        NBTTagCompound hakai = HexUnifiedNBT.peekItemSection(stack, HexUnifiedNBT.SECTION_HAKAI);
        return hakai != null && hakai.func_74767_n(KEY_HAKAI);
    }

    public static void setHakaiEnabled(ItemStack stack, boolean enabled) {
        NBTTagCompound hakai = HexUnifiedNBT.ensureItemSection(stack, HexUnifiedNBT.SECTION_HAKAI);
        if (hakai != null) hakai.func_74757_a(KEY_HAKAI, enabled);
    }
}
