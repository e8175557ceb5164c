package com.example.examplemod.api;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Hair profile values shared by players and NPCs: the profile's mode names, trimmed
 * and lower-cased with their defaults, and the player's own profile.
 */
public final class HexHairAPI {

    private HexHairAPI() {}

    public static String normalizeMode(String v) {
        return pick(v, "off");
    }

    public static String normalizeOverlayMode(String v) {
        return pick(v, "off");
    }

    public static String normalizeOverlayAxis(String v) {
        return pick(v, "back");
    }

    public static String normalizeAnimMode(String v) {
        return pick(v, "off");
    }

    /** The player's own hair profile: their persisted Hair section, or null when they have none. */
    public static NBTTagCompound getHairTag(EntityPlayer p) {
        return HexUnifiedNBT.peekPersistentPlayerSection(p, HexUnifiedNBT.SECTION_HAIR);
    }

    private static String pick(String v, String fallback) {
        String value = v == null ? "" : v.trim().toLowerCase();
        return value.length() == 0 ? fallback : value;
    }
}
