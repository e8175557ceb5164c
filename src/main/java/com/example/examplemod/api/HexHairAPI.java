package com.example.examplemod.api;

import com.example.examplemod.util.HexUnifiedNBT;

import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Hair profile values shared by players and NPCs: the accepted names of the
 * profile's modes, and the player's own profile.
 */
public final class HexHairAPI {

    private static final List<String> MODES = Arrays.asList("off", "solid", "split", "gradient", "multi");
    private static final List<String> OVERLAY_MODES = Arrays.asList("off", "split", "gradient");
    private static final List<String> OVERLAY_AXES = Arrays.asList("back", "side", "top");
    private static final List<String> ANIM_MODES = Arrays.asList("off", "pulse", "cycle", "wave");

    private HexHairAPI() {}

    public static String normalizeMode(String v) {
        return pick(v, MODES, "off");
    }

    public static String normalizeOverlayMode(String v) {
        return pick(v, OVERLAY_MODES, "off");
    }

    public static String normalizeOverlayAxis(String v) {
        return pick(v, OVERLAY_AXES, "back");
    }

    public static String normalizeAnimMode(String v) {
        return pick(v, ANIM_MODES, "off");
    }

    /** The player's own hair profile: their persisted Hair section, or null when they have none. */
    public static NBTTagCompound getHairTag(EntityPlayer p) {
        return HexUnifiedNBT.peekPersistentPlayerSection(p, HexUnifiedNBT.SECTION_HAIR);
    }

    private static String pick(String v, List<String> known, String fallback) {
        String value = v == null ? "" : v.trim().toLowerCase();
        return known.contains(value) ? value : fallback;
    }
}
