package com.example.examplemod.haki;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Ki costs lowered by the player's haki mastery of a track, kept in the persisted haki data as
 * Mastery/<track> (a level): 5% less per level, at most 50% less.
 */
public final class HakiMasteryBenefits {
    private static final String KEY_MASTERY = "Mastery";
    private static final int PERCENT_PER_LEVEL = 5;
    private static final int MAX_REDUCTION_PERCENT = 50;

    private HakiMasteryBenefits() {}

    /** Armament and Ryuo are armament haki; the Conqueror coating trains conqueror haki. */
    public static String trackForMode(int mode) {
        return mode >= 3 ? "conqueror" : "armament";
    }

    public static int reducePercentCost(EntityPlayer player, String track, int cost) {
        return reduce(player, track, cost);
    }

    public static int reduceMinimumCost(EntityPlayer player, String track, int cost) {
        return reduce(player, track, cost);
    }

    private static int reduce(EntityPlayer player, String track, int cost) {
        if (player == null || track == null || cost <= 0) return cost;
        NBTTagCompound haki = HexUnifiedNBT.persistentSectionWithLegacy(
                player, HexUnifiedNBT.SECTION_HAKI, HexUnifiedNBT.LEGACY_HEX_HAKI, false);
        int level = haki == null ? 0 : haki.func_74775_l(KEY_MASTERY).func_74762_e(track);
        int reduction = Math.min(MAX_REDUCTION_PERCENT, Math.max(0, level) * PERCENT_PER_LEVEL);
        return cost - cost * reduction / 100;
    }
}
