/*
 * Lets scripts work with a player's Daily/Weekly state. Each entry point resolves the script
 * object to a server player through HexScriptEntity.playerMP and returns false or an empty tag
 * when that yields null. It opens the native GUI on a parsed view, exports the client payload, and
 * writes bridge readiness flags into nested compounds in the player's entity data.
 */
package com.example.examplemod.api;

import com.example.examplemod.dailyweekly.DailyWeeklyService;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Opens the Daily/Weekly native GUI for scripts.
 */
public final class HexDailyWeeklyAPI {
    private HexDailyWeeklyAPI() {}

    /**
     * Defaults to the overview view, which parseView maps to 0.
     */
    public static boolean openGui(Object player) {
        return openGui(player, "overview");
    }

    /** View can be "overview", "daily", or "weekly". */
    public static boolean openGui(Object player, String view) {
        EntityPlayerMP mp = HexScriptEntity.playerMP(player);
        return mp != null && DailyWeeklyService.openFor(mp, parseView(view));
    }

    /**
     * Returns the server-side DWQ payload exported for the client, or an empty tag when the player
     * cannot be resolved.
     */
    public static NBTTagCompound exportData(Object player) {
        EntityPlayerMP mp = HexScriptEntity.playerMP(player);
        return mp == null ? new NBTTagCompound() : DailyWeeklyService.exportForClient(mp, 0);
    }

    /**
     * Records a bridge-version marker and readiness flags under the DWQ PlayerPersisted tag.
     */
    public static boolean publishReadiness(Object player, boolean dailyReady, boolean weeklyReady) {
        EntityPlayerMP mp = HexScriptEntity.playerMP(player);
        if (mp == null) return false;
        try {
            // If PlayerPersisted is absent or not a compound (type 10), a fresh compound is stored
            // in its place, so the writes below reach the entity data.
            NBTTagCompound persisted = mp.getEntityData().func_74775_l("PlayerPersisted");
            if (!mp.getEntityData().func_150297_b("PlayerPersisted", 10)) {
                persisted = new NBTTagCompound();
                mp.getEntityData().func_74782_a("PlayerPersisted", persisted);
            }
            NBTTagCompound dwq = persisted.func_150297_b("DWQ", 10) ? persisted.func_74775_l("DWQ") : new NBTTagCompound();
            // Putting the compound back attaches a newly made one and simply re-stores an existing
            // one; NativeGui below follows the same pattern.
            persisted.func_74782_a("DWQ", dwq);
            NBTTagCompound bridge = dwq.func_150297_b("NativeGui", 10) ? dwq.func_74775_l("NativeGui") : new NBTTagCompound();
            dwq.func_74782_a("NativeGui", bridge);
            // Every call overwrites the version and both flags. Any exception anywhere in the
            // chain reports false.
            bridge.func_74768_a("BridgeVersion", 2);
            bridge.func_74757_a("DailyReady", dailyReady);
            bridge.func_74757_a("WeeklyReady", weeklyReady);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int parseView(String view) {
        // Input is trimmed and lower-cased, so "  Weekly " becomes "weekly" and returns 2. Null,
        // empty and unknown text fall back to 0, the overview.
        String v = view == null ? "" : view.trim().toLowerCase();
        if ("daily".equals(v) || "d".equals(v)) return 1;
        if ("weekly".equals(v) || "week".equals(v) || "w".equals(v)) return 2;
        return 0;
    }
}
