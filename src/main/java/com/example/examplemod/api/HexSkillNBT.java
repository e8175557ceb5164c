package com.example.examplemod.api;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/**
 * Dragon Fist skill levels, one per method (normal, rush, loop, blast), kept as durable
 * progression in the player's persisted CustomSkills section.
 */
public final class HexSkillNBT {
    private static final String[] METHODS = {"Normal", "Rush", "Loop", "Blast"};

    private HexSkillNBT() {}

    public static int getDragonFistLevel(EntityPlayer p, String method) {
        return level(p, HexDragonFistAPI.methodToAttack(method));
    }

    public static int setDragonFistLevel(EntityPlayer p, String method, int level) {
        NBTTagCompound skills = skills(p, true);
        if (skills == null) return 0;
        int value = Math.max(0, level);
        skills.func_74768_a(levelKey(HexDragonFistAPI.methodToAttack(method)), value);
        return value;
    }

    /** Whether the player has learned the method; tells the player when not and tell is set. */
    public static boolean requireDragonFist(EntityPlayer p, byte attack, boolean tell) {
        if (level(p, attack) > 0) return true;
        if (tell && p != null) {
            p.func_145747_a(new ChatComponentText("\u00A7c[Dragon Fist] You have not learned Dragon Fist "
                    + METHODS[attack & 3] + "."));
        }
        return false;
    }

    private static int level(EntityPlayer p, byte attack) {
        NBTTagCompound skills = skills(p, false);
        return skills == null ? 0 : Math.max(0, skills.func_74762_e(levelKey(attack)));
    }

    private static NBTTagCompound skills(EntityPlayer p, boolean create) {
        return p == null ? null : HexUnifiedNBT.persistentSectionWithLegacy(p,
                HexUnifiedNBT.SECTION_CUSTOM_SKILLS, HexUnifiedNBT.LEGACY_HEX_SKILLS, create);
    }

    private static String levelKey(byte attack) {
        return "HexDragonFist" + METHODS[attack & 3] + "Level";
    }
}
