/*
 * Locates and repairs the player's DWQ compound and its native GUI section inside the persisted
 * player NBT. The peek methods write nothing themselves and return null when a compound is absent.
 * The ensure methods go through normalizeExistingDwq, which moves a DWQ compound misplaced under
 * HexColorText and a legacy NATIVE_GUI section into their canonical places before anything new is
 * created. publishReadiness writes the flags the reader uses to pick its native-bridge status.
 */
package com.example.examplemod.dailyweekly;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Raw Forge-player NBT helper for the DWQ compound and its native GUI section.
 */
public final class DailyWeeklyNbtStore {
    public static final String PLAYER_PERSISTED = "PlayerPersisted";
    public static final String DWQ_ROOT = "DWQ";
    public static final String DWQ_FACTIONS_ROOT = "DWQ_Factions";
    public static final String NATIVE_GUI = "NativeGui";
    public static final String LEGACY_NATIVE_GUI = "NATIVE_GUI";

    private DailyWeeklyNbtStore() {
    }

    public static NBTTagCompound peekPlayerPersisted(EntityPlayer player) {
        return player == null ? null : HexUnifiedNBT.peekRawPlayerPersisted(player);
    }

    public static NBTTagCompound ensurePlayerPersisted(EntityPlayer player) {
        return player == null ? null : HexUnifiedNBT.ensureRawPlayerPersisted(player);
    }

    /**
     * Prefers the canonical DWQ and falls back to one misplaced under HexColorText without moving
     * it.
     */
    public static NBTTagCompound peekDwq(EntityPlayer player) {
        NBTTagCompound persisted = peekPlayerPersisted(player);
        if (persisted == null) {
            return null;
        }
        if (persisted.func_150297_b(DWQ_ROOT, 10)) {
            return persisted.func_74775_l(DWQ_ROOT);
        }
        NBTTagCompound hexRoot = peekMisplacedHexRoot(persisted);
        return hexRoot != null && hexRoot.func_150297_b(DWQ_ROOT, 10) ? hexRoot.func_74775_l(DWQ_ROOT) : null;
    }

    /**
     * Returns null when neither location holds DWQ; when both do, the misplaced copy is merged
     * into the canonical one and removed, and HexColorText itself is dropped only once it is left
     * empty.
     */
    public static NBTTagCompound normalizeExistingDwq(EntityPlayer player) {
        NBTTagCompound persisted = peekPlayerPersisted(player);
        if (persisted == null) {
            return null;
        }
        NBTTagCompound canonical = persisted.func_150297_b(DWQ_ROOT, 10)
                ? persisted.func_74775_l(DWQ_ROOT)
                : null;
        NBTTagCompound hexRoot = peekMisplacedHexRoot(persisted);
        boolean hasMisplaced = hexRoot != null && hexRoot.func_150297_b(DWQ_ROOT, 10);
        // A canonical DWQ is created only when there is misplaced data to receive, so a player
        // with neither gets no empty compound from this method.
        if (canonical == null && hasMisplaced) {
            canonical = new NBTTagCompound();
            persisted.func_74782_a(DWQ_ROOT, canonical);
        }
        if (canonical == null) {
            return null;
        }
        if (hasMisplaced) {
            NBTTagCompound misplaced = hexRoot.func_74775_l(DWQ_ROOT);
            HexUnifiedNBT.mergeCompounds(canonical, misplaced, false);
            hexRoot.func_82580_o(DWQ_ROOT);
            if (hexRoot.func_82582_d()) {
                persisted.func_82580_o("HexColorText");
            }
        }
        normalizeNativeGuiAlias(canonical);
        return canonical;
    }

    /**
     * The persisted compound is ensured before normalizing, and a fresh DWQ is added only when
     * normalization found nothing to keep.
     */
    public static NBTTagCompound ensureDwq(EntityPlayer player) {
        NBTTagCompound persisted = ensurePlayerPersisted(player);
        if (persisted == null) {
            return null;
        }
        NBTTagCompound existing = normalizeExistingDwq(player);
        if (existing != null) {
            return existing;
        }
        NBTTagCompound dwq = new NBTTagCompound();
        persisted.func_74782_a(DWQ_ROOT, dwq);
        return dwq;
    }

    /**
     * Prefers NativeGui and falls back to the legacy section without merging it.
     */
    public static NBTTagCompound peekNativeGui(EntityPlayer player) {
        NBTTagCompound dwq = peekDwq(player);
        if (dwq == null) {
            return null;
        }
        if (dwq.func_150297_b(NATIVE_GUI, 10)) {
            return dwq.func_74775_l(NATIVE_GUI);
        }
        return dwq.func_150297_b(LEGACY_NATIVE_GUI, 10)
                ? dwq.func_74775_l(LEGACY_NATIVE_GUI)
                : null;
    }

    public static NBTTagCompound ensureNativeGui(EntityPlayer player) {
        NBTTagCompound dwq = ensureDwq(player);
        if (dwq == null) {
            return null;
        }
        normalizeNativeGuiAlias(dwq);
        // NativeGui is created on demand, so the returned compound is always attached under DWQ.
        if (!dwq.func_150297_b(NATIVE_GUI, 10)) {
            dwq.func_74782_a(NATIVE_GUI, new NBTTagCompound());
        }
        return dwq.func_74775_l(NATIVE_GUI);
    }

    /**
     * Writes bridge version 2 and both readiness flags, which makes the reader report the native
     * bridge status; returns false for a null player, a missing bridge or any throwable, and
     * leaves in place whatever was written before the failure.
     */
    public static boolean publishReadiness(EntityPlayer player, boolean dailyReady, boolean weeklyReady) {
        if (player == null) {
            return false;
        }
        try {
            NBTTagCompound bridge = ensureNativeGui(player);
            if (bridge == null) {
                return false;
            }
            bridge.func_74768_a("BridgeVersion", 2);
            bridge.func_74757_a("DailyReady", dailyReady);
            bridge.func_74757_a("WeeklyReady", weeklyReady);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static NBTTagCompound peekMisplacedHexRoot(NBTTagCompound persisted) {
        return persisted != null && persisted.func_150297_b("HexColorText", 10)
                ? persisted.func_74775_l("HexColorText")
                : null;
    }

    /**
     * Merges the legacy section into NativeGui, creating NativeGui if needed, then removes the
     * legacy key so later reads see a single section.
     */
    private static void normalizeNativeGuiAlias(NBTTagCompound dwq) {
        if (dwq == null || !dwq.func_150297_b(LEGACY_NATIVE_GUI, 10)) {
            return;
        }
        NBTTagCompound legacy = dwq.func_74775_l(LEGACY_NATIVE_GUI);
        NBTTagCompound canonical;
        if (dwq.func_150297_b(NATIVE_GUI, 10)) {
            canonical = dwq.func_74775_l(NATIVE_GUI);
        } else {
            canonical = new NBTTagCompound();
            dwq.func_74782_a(NATIVE_GUI, canonical);
        }
        HexUnifiedNBT.mergeCompounds(canonical, legacy, false);
        dwq.func_82580_o(LEGACY_NATIVE_GUI);
    }
}
