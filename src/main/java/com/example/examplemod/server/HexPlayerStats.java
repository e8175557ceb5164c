/*
 * Reads six Dragon Block C attributes and the release percentage from the player's persisted data
 * into a Snapshot, then answers lookups by short name. NAMES and KEYS are parallel arrays: the
 * name at index i is the lookup key for the value read from KEYS[i].
 */
package com.example.examplemod.server;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/** Snapshots of a player's Dragon Block C stats, read from the keys DBC keeps in PlayerPersisted. */
public final class HexPlayerStats {
    private static final String[] NAMES = {"str", "dex", "con", "wil", "mnd", "spi"};
    private static final String[] KEYS = {"jrmcStrI", "jrmcDexI", "jrmcCnsI", "jrmcWilI", "jrmcIntI", "jrmcCncI"};
    private static final String KEY_RELEASE = "jrmcRelease";

    private HexPlayerStats() {}

    public static Snapshot snapshot(EntityPlayer p) {
        double[] stats = new double[KEYS.length];
        // Stays 100, meaning stats act at full value, when there is no persisted data or no
        // jrmcRelease key; negative stored values are raised to 0.
        double release = 100.0D;
        NBTTagCompound persisted = HexUnifiedNBT.peekRawPlayerPersisted(p);
        if (persisted != null) {
            for (int i = 0; i < KEYS.length; i++) stats[i] = Math.max(0, persisted.func_74762_e(KEYS[i]));
            if (persisted.func_74764_b(KEY_RELEASE)) release = Math.max(0, persisted.func_74762_e(KEY_RELEASE));
        }
        return new Snapshot(stats, release);
    }

    public static final class Snapshot {
        private final double[] stats;
        private final double release;

        private Snapshot(double[] stats, double release) {
            this.stats = stats;
            this.release = release;
        }

        /** The stat as it acts now: its base value at the player's Ki release percentage. */
        public double getStatEffective(String key) {
            for (int i = 0; i < NAMES.length; i++) {
                // Case is ignored; for example, "STR" with a base of 400 at release 50 gives 400 *
                // 50 / 100 = 200. Unknown names give 0.
                if (NAMES[i].equalsIgnoreCase(key)) return stats[i] * release / 100.0D;
            }
            return 0.0D;
        }
    }
}
