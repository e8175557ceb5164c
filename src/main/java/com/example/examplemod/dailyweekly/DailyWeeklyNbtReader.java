/*
 * Builds a DailyWeeklySnapshot for one player by reading the player's persisted NBT; no method
 * here writes to it. read() first fills in defaults and computes the current daily and weekly
 * period keys in one fixed time zone. It then pulls each value through readInt, readString or
 * readBoolean, which try a list of slash-separated paths in order and take the first match found
 * by find. Many tag names embed a period key, so both keys must exist before any lookup runs.
 * Published objective rows are copied first, generated rows fill only the ids still missing, and a
 * status string is chosen last from what was found.
 */
package com.example.examplemod.dailyweekly;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Read-only bridge from the Daily/Weekly script data to a client snapshot.
 *
 * <p>The scripts remain authoritative for claim validation and reroll execution.
 * This reader only exposes a snapshot from current/legacy NBT paths so the native GUI has
 * something to render.</p>
 */
public final class DailyWeeklyNbtReader {
    /**
     * Name of the compound under the Forge entity data that holds every Daily/Weekly value; read()
     * returns early when it is absent.
     */
    public static final String PLAYER_PERSISTED = "PlayerPersisted";
    public static final String DWQ_ROOT = "DWQ";
    /**
     * Zone used by both period keys, so a day or week rolls over at midnight in this zone whatever
     * the server's default zone is.
     */
    public static final String TIME_ZONE_ID = "America/New_York";
    /**
     * Base points cap; todayCap starts here and grows by the sticky cap and the weekly bonus.
     */
    public static final int DEFAULT_POINTS_CAP = 250;
    /**
     * Added to the cap only when the current week's claim key matches.
     */
    public static final int DEFAULT_WEEKLY_CAP_BONUS = 200;
    /**
     * Reroll limits that stay in force unless a positive override is stored under the native GUI
     * section.
     */
    public static final int DEFAULT_MAX_DAILY_REROLLS = 3;
    public static final int DEFAULT_MAX_WEEKLY_REROLLS = 3;

    private DailyWeeklyNbtReader() {
    }

    /**
     * Returns a snapshot even for a null player or missing data; those early exits keep the
     * defaults set above and only fill in status.
     */
    public static DailyWeeklySnapshot read(EntityPlayerMP player, int requestedView) {
        DailyWeeklySnapshot out = new DailyWeeklySnapshot();
        out.requestedView = DailyWeeklySnapshot.normalizeView(requestedView);
        out.dailyKey = currentDailyKey();
        out.weeklyKey = currentWeeklyKey();
        out.dailyRerollsMax = DEFAULT_MAX_DAILY_REROLLS;
        out.weeklyRerollsMax = DEFAULT_MAX_WEEKLY_REROLLS;
        out.capBase = DEFAULT_POINTS_CAP;
        out.todayCap = DEFAULT_POINTS_CAP;
        if (player == null) {
            out.status = "No player was supplied.";
            return out;
        }

        out.playerName = player.func_70005_c_();
        try {
            // The operator flag comes from a permission check; any throwable from it is swallowed
            // and leaves the flag false, so the snapshot is still built.
            out.operator = player.func_70003_b(2, "");
        } catch (Throwable ignored) {
            out.operator = false;
        }

        NBTTagCompound forge = player.getEntityData();
        // Without the persisted compound no lookup below can resolve, so the snapshot goes back
        // with default caps, zero counts and no rows.
        if (forge == null || !forge.func_150297_b(PLAYER_PERSISTED, 10)) {
            out.status = "Daily/Weekly data has not been initialized for this player.";
            return out;
        }

        NBTTagCompound persisted = forge.func_74775_l(PLAYER_PERSISTED);
        // Counts as bridged when a DWQ compound exists or when any of these flat keys sits
        // directly on the persisted compound, which covers data kept only in the flat layout.
        out.bridged = persisted.func_150297_b(DWQ_ROOT, 10)
                || hasAny(persisted,
                "LoginPts_Balance",
                "DailyQuest_ClaimKey",
                "WeeklyQuest_ClaimKey",
                "Login_Streak");
        // Each lookup lists paths from the nested layout down to flat legacy keys; the first path
        // whose tag passes the type check wins, a missing value reads as 0, and nonNegative floors
        // it.
        out.bridgeVersion = nonNegative(readInt(persisted,
                DWQ_ROOT + "/NativeGui/BridgeVersion",
                DWQ_ROOT + "/NATIVE_GUI/BridgeVersion",
                DWQ_ROOT + "/META/NativeGuiBridgeVersion"));

        out.points = nonNegative(readInt(persisted,
                DWQ_ROOT + "/LOGIN/Pts_Balance",
                DWQ_ROOT + "/LOGIN/LoginPts_Balance",
                DWQ_ROOT + "/META/LoginPts_Balance",
                DWQ_ROOT + "/META/Pts_Balance",
                "LoginPts_Balance"));

        String storedTodayKey = readString(persisted,
                DWQ_ROOT + "/LOGIN/Pts_TodayKey",
                DWQ_ROOT + "/LOGIN/LoginPts_TodayKey",
                DWQ_ROOT + "/META/LoginPts_TodayKey",
                DWQ_ROOT + "/META/Pts_TodayKey",
                "LoginPts_TodayKey");
        // Today's earnings count only when the stored day key equals the current one; a key left
        // from an earlier day, or the empty string when none is stored, yields 0 instead of a
        // stale total.
        out.todayEarned = out.dailyKey.equals(storedTodayKey)
                ? nonNegative(readInt(persisted,
                DWQ_ROOT + "/LOGIN/Pts_TodayEarn",
                DWQ_ROOT + "/LOGIN/LoginPts_TodayEarn",
                DWQ_ROOT + "/META/LoginPts_TodayEarn",
                DWQ_ROOT + "/META/Pts_TodayEarn",
                "LoginPts_TodayEarn"))
                : 0;

        out.streak = nonNegative(readInt(persisted,
                DWQ_ROOT + "/LOGIN/Streak",
                DWQ_ROOT + "/LOGIN/StreakCount",
                DWQ_ROOT + "/LOGIN/Login_Streak",
                DWQ_ROOT + "/META/Login_Streak",
                DWQ_ROOT + "/META/LoginStreak_Count",
                "Login_Streak",
                "LoginStreak_Count"));
        out.lastLogin = readString(persisted,
                DWQ_ROOT + "/LOGIN/LastKey",
                DWQ_ROOT + "/LOGIN/StreakLastKey",
                DWQ_ROOT + "/LOGIN/Login_LastKey",
                DWQ_ROOT + "/META/Login_LastKey",
                DWQ_ROOT + "/META/LoginStreak_LastKey",
                "Login_LastKey",
                "LoginStreak_LastKey");

        String dailyClaim = readString(persisted,
                DWQ_ROOT + "/DQ/ClaimKey",
                DWQ_ROOT + "/META/DailyQuest_ClaimKey",
                "DailyQuest_ClaimKey",
                "DWQ_DQ_ClaimKey");
        String weeklyClaim = readString(persisted,
                DWQ_ROOT + "/WQ/ClaimKey",
                DWQ_ROOT + "/META/WeeklyQuest_ClaimKey",
                "WeeklyQuest_ClaimKey",
                "DWQ_WQ_ClaimKey");
        // A period is claimed only when its stored claim key is exactly the current period key, so
        // last week's claim reads as unclaimed.
        out.dailyClaimed = out.dailyKey.equals(dailyClaim);
        out.weeklyClaimed = out.weeklyKey.equals(weeklyClaim);

        // The sticky cap is stored per week because the tag name embeds the weekly key, so a new
        // week reads 0 until something is written for it.
        out.capDaily = nonNegative(readInt(persisted,
                DWQ_ROOT + "/META/Pts_StickyCap_" + out.weeklyKey,
                DWQ_ROOT + "/TP/Pts_StickyCap_" + out.weeklyKey,
                "Pts_StickyCap_" + out.weeklyKey));
        out.capWeekly = out.weeklyClaimed ? DEFAULT_WEEKLY_CAP_BONUS : 0;
        // Example: 250 base plus 30 sticky plus 200 weekly bonus gives a cap of 480; with no claim
        // and no sticky value it stays at 250.
        out.todayCap = nonNegative(out.capBase + out.capDaily + out.capWeekly);

        out.dailyEcoGoal = objectiveInt(persisted, "ECO", "Goal", out.dailyKey);
        // The goal is read first because progress is clamped into 0..goal when a goal exists, so
        // 12 against a goal of 10 reports 10.
        out.dailyEcoProgress = clampProgress(objectiveInt(persisted, "ECO", "Prog", out.dailyKey), out.dailyEcoGoal);
        out.weeklyEcoGoal = objectiveInt(persisted, "ECO", "Goal", out.weeklyKey);
        out.weeklyEcoProgress = clampProgress(objectiveInt(persisted, "ECO", "Prog", out.weeklyKey), out.weeklyEcoGoal);

        out.dailySeriesCount = nonNegative(readInt(persisted,
                DWQ_ROOT + "/Series/Daily/Count_" + out.dailyKey,
                DWQ_ROOT + "/SERIES/DAILY/Count_" + out.dailyKey,
                "Series_Daily_Count_" + out.dailyKey));
        out.dailySeriesMask = nonNegative(readInt(persisted,
                DWQ_ROOT + "/Series/Daily/Mask_" + out.dailyKey,
                DWQ_ROOT + "/SERIES/DAILY/Mask_" + out.dailyKey,
                "Series_Daily_Mask_" + out.dailyKey));
        out.weeklySeriesCount = nonNegative(readInt(persisted,
                DWQ_ROOT + "/Series/Weekly/Count_" + out.weeklyKey,
                DWQ_ROOT + "/SERIES/WEEKLY/Count_" + out.weeklyKey,
                "Series_Weekly_Count_" + out.weeklyKey));
        out.weeklySeriesMask = nonNegative(readInt(persisted,
                DWQ_ROOT + "/Series/Weekly/Mask_" + out.weeklyKey,
                DWQ_ROOT + "/SERIES/WEEKLY/Mask_" + out.weeklyKey,
                "Series_Weekly_Mask_" + out.weeklyKey));

        // Reroll counters, like the series values above, are keyed by period, so they read 0 once
        // the day or week key changes.
        out.dailyRerollsUsed = nonNegative(readInt(persisted,
                DWQ_ROOT + "/DQ/RerollCount_" + out.dailyKey,
                "DQ_RerollCount_" + out.dailyKey));
        out.weeklyRerollsUsed = nonNegative(readInt(persisted,
                DWQ_ROOT + "/WQ/RerollCount_" + out.weeklyKey,
                "WQ_RerollCount_" + out.weeklyKey));

        int configuredDailyMax = readInt(persisted,
                DWQ_ROOT + "/NativeGui/DailyRerollsMax",
                DWQ_ROOT + "/NATIVE_GUI/DailyRerollsMax");
        int configuredWeeklyMax = readInt(persisted,
                DWQ_ROOT + "/NativeGui/WeeklyRerollsMax",
                DWQ_ROOT + "/NATIVE_GUI/WeeklyRerollsMax");
        // readInt returns 0 when no override exists, so only a positive stored value replaces the
        // default of 3; zero or negative overrides are ignored.
        if (configuredDailyMax > 0) {
            out.dailyRerollsMax = configuredDailyMax;
        }
        if (configuredWeeklyMax > 0) {
            out.weeklyRerollsMax = configuredWeeklyMax;
        }

        // These flags record whether any readiness tag exists at all, which separates not ready
        // from never published.
        out.dailyReadyKnown = hasAnyPath(persisted,
                DWQ_ROOT + "/NativeGui/DailyReady",
                DWQ_ROOT + "/NATIVE_GUI/DailyReady",
                DWQ_ROOT + "/META/NativeGuiDailyReady");
        out.weeklyReadyKnown = hasAnyPath(persisted,
                DWQ_ROOT + "/NativeGui/WeeklyReady",
                DWQ_ROOT + "/NATIVE_GUI/WeeklyReady",
                DWQ_ROOT + "/META/NativeGuiWeeklyReady");
        // readBoolean takes the first path that exists whatever its tag type; the known flag
        // short-circuits the read when none exists.
        out.dailyReady = out.dailyReadyKnown && readBoolean(persisted,
                DWQ_ROOT + "/NativeGui/DailyReady",
                DWQ_ROOT + "/NATIVE_GUI/DailyReady",
                DWQ_ROOT + "/META/NativeGuiDailyReady");
        out.weeklyReady = out.weeklyReadyKnown && readBoolean(persisted,
                DWQ_ROOT + "/NativeGui/WeeklyReady",
                DWQ_ROOT + "/NATIVE_GUI/WeeklyReady",
                DWQ_ROOT + "/META/NativeGuiWeeklyReady");

        // Published rows go in first so that addGeneratedRows skips ids already present; swapping
        // these calls would let generated rows sit beside published rows with the same ids.
        copyPublishedRows(persisted, true, out.dailyRows);
        copyPublishedRows(persisted, false, out.weeklyRows);
        addGeneratedRows(persisted, out, true);
        addGeneratedRows(persisted, out, false);

        // Status order: unbridged first, then legacy when there is no bridge version and neither
        // readiness flag, and otherwise the native bridge message.
        if (!out.bridged) {
            out.status = "Daily/Weekly data has not been initialized yet.";
        } else if (out.bridgeVersion <= 0 && !out.dailyReadyKnown && !out.weeklyReadyKnown) {
            out.status = "Legacy DWQ data loaded. Claim readiness remains script-validated.";
        } else {
            out.status = "Native GUI bridge loaded; the script still validates rewards and rerolls.";
        }
        return out;
    }

    /**
     * Tries the current path, then the legacy one, and stops after the first path that added rows;
     * a list that is present but empty falls through to the next path.
     */
    private static void copyPublishedRows(NBTTagCompound persisted, boolean daily,
                                          List<DailyWeeklySnapshot.ObjectiveRow> target) {
        String leaf = daily ? "DailyRows" : "WeeklyRows";
        String[] paths = new String[] {
                DWQ_ROOT + "/NativeGui/" + leaf,
                DWQ_ROOT + "/NATIVE_GUI/" + leaf
        };
        for (int p = 0; p < paths.length; p++) {
            TagValue value = find(persisted, paths[p]);
            // A path whose tag is missing or is not a list is skipped, so a same-named tag of
            // another type is ignored.
            if (!value.present || !value.parent.func_150297_b(value.key, 9)) {
                continue;
            }
            NBTTagList list = value.parent.func_150295_c(value.key, 10);
            for (int i = 0; i < list.func_74745_c(); i++) {
                target.add(DailyWeeklySnapshot.ObjectiveRow.fromNbt(list.func_150305_b(i)));
            }
            if (!target.isEmpty()) {
                return;
            }
        }
    }

    /**
     * Adds TP, economy, damage and series rows for one period, each only when no row with the same
     * id was published. TP and damage read their own tags, while economy reuses the values already
     * clamped in read().
     */
    private static void addGeneratedRows(NBTTagCompound persisted, DailyWeeklySnapshot out, boolean daily) {
        List<DailyWeeklySnapshot.ObjectiveRow> rows = daily ? out.dailyRows : out.weeklyRows;
        String period = daily ? out.dailyKey : out.weeklyKey;
        String prefix = daily ? "Daily" : "Weekly";

        int tpGoal = objectiveInt(persisted, "TP", "Goal", period);
        int tpProgress = clampProgress(objectiveInt(persisted, "TP", "Prog", period), tpGoal);
        // A row is complete only when a positive goal is met; with goal 0 the text says nothing is
        // stored, and complete stays false even when progress is positive.
        addIfMissing(rows, new DailyWeeklySnapshot.ObjectiveRow(
                (daily ? "daily" : "weekly") + "_tp",
                prefix + " TP Objective",
                tpGoal > 0 ? formatProgress(tpProgress, tpGoal) : "No TP objective stored",
                "tp", tpProgress, tpGoal, tpGoal > 0 && tpProgress >= tpGoal, true));

        int ecoGoal = daily ? out.dailyEcoGoal : out.weeklyEcoGoal;
        int ecoProgress = daily ? out.dailyEcoProgress : out.weeklyEcoProgress;
        addIfMissing(rows, new DailyWeeklySnapshot.ObjectiveRow(
                (daily ? "daily" : "weekly") + "_eco",
                prefix + " Economy Objective",
                ecoGoal > 0 ? formatProgress(ecoProgress, ecoGoal) : "No economy objective stored",
                "eco", ecoProgress, ecoGoal, ecoGoal > 0 && ecoProgress >= ecoGoal, true));

        int damageGoal = objectiveInt(persisted, "DMG", "Goal", period);
        int damageProgress = clampProgress(objectiveInt(persisted, "DMG", "Prog", period), damageGoal);
        addIfMissing(rows, new DailyWeeklySnapshot.ObjectiveRow(
                (daily ? "daily" : "weekly") + "_damage",
                prefix + " Damage Objective",
                damageGoal > 0 ? formatProgress(damageProgress, damageGoal) : "No damage objective stored",
                "damage", damageProgress, damageGoal, damageGoal > 0 && damageProgress >= damageGoal, true));

        int seriesCount = daily ? out.dailySeriesCount : out.weeklySeriesCount;
        // Series targets are fixed here at 10 per day and 50 per week; the count is not clamped,
        // so 12 against 10 shows "12 / 10" and counts as complete.
        int seriesTarget = daily ? 10 : 50;
        addIfMissing(rows, new DailyWeeklySnapshot.ObjectiveRow(
                (daily ? "daily" : "weekly") + "_series",
                prefix + " Quest Series",
                formatProgress(seriesCount, seriesTarget),
                "series", seriesCount, seriesTarget, seriesCount >= seriesTarget, true));
    }

    /**
     * Linear match on id; null entries and entries with a null id are passed over rather than
     * compared.
     */
    private static void addIfMissing(List<DailyWeeklySnapshot.ObjectiveRow> rows,
                                     DailyWeeklySnapshot.ObjectiveRow row) {
        for (int i = 0; i < rows.size(); i++) {
            DailyWeeklySnapshot.ObjectiveRow existing = rows.get(i);
            if (existing != null && existing.id != null && existing.id.equals(row.id)) {
                return;
            }
        }
        rows.add(row);
    }

    /**
     * Negative inputs print as 0, so (-2, 5) gives "0 / 5".
     */
    private static String formatProgress(int progress, int target) {
        return Math.max(0, progress) + " / " + Math.max(0, target);
    }

    /**
     * For ("TP", "Goal", key) this tries DWQ/TP/Goal_<key> first and then the flat
     * DWQ_TP_Goal_<key>.
     */
    private static int objectiveInt(NBTTagCompound persisted, String bucket, String field, String period) {
        return nonNegative(readInt(persisted,
                DWQ_ROOT + "/" + bucket + "/" + field + "_" + period,
                "DWQ_" + bucket + "_" + field + "_" + period));
    }

    /**
     * Calendar months start at 0, hence the +1; pad2 keeps the key fixed-width, so month index 2
     * and day 5 give "-03-05".
     */
    public static String currentDailyKey() {
        Calendar calendar = newCalendar();
        return calendar.get(Calendar.YEAR) + "-"
                + pad2(calendar.get(Calendar.MONTH) + 1) + "-"
                + pad2(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Uses the week-year rather than the calendar year, so days near the year boundary carry the
     * year their week number belongs to.
     */
    public static String currentWeeklyKey() {
        Calendar calendar = newCalendar();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar.getWeekYear() + "-W" + pad2(calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * A fresh calendar on each call, in the fixed zone and with Monday as the first day, so the
     * first day of the week does not follow the default locale.
     */
    private static Calendar newCalendar() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_ID));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    /**
     * Pads only values below 10: 7 gives "07" and 12 stays "12".
     */
    private static String pad2(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static int nonNegative(int value) {
        return Math.max(0, value);
    }

    /**
     * With no positive goal, progress is only floored at 0, not capped.
     */
    private static int clampProgress(int progress, int goal) {
        int safe = nonNegative(progress);
        return goal > 0 ? Math.min(safe, goal) : safe;
    }

    /**
     * Checks direct keys on root only; unlike hasAnyPath, it does not resolve slash paths.
     */
    private static boolean hasAny(NBTTagCompound root, String... keys) {
        if (root == null || keys == null) {
            return false;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null && root.func_74764_b(keys[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAnyPath(NBTTagCompound root, String... paths) {
        if (paths == null) {
            return false;
        }
        for (int i = 0; i < paths.length; i++) {
            if (find(root, paths[i]).present) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first path whose tag passes the numeric type check, skipping a same-named tag of
     * another type. It returns 0 when nothing matches, so callers cannot tell a missing value from
     * a stored 0.
     */
    private static int readInt(NBTTagCompound root, String... paths) {
        if (paths == null) {
            return 0;
        }
        for (int i = 0; i < paths.length; i++) {
            TagValue value = find(root, paths[i]);
            if (value.present && value.parent.func_150297_b(value.key, 99)) {
                return value.parent.func_74762_e(value.key);
            }
        }
        return 0;
    }

    /**
     * Same first-match rule for strings; it returns an empty string, never null, so comparisons
     * against the period keys need no null check.
     */
    private static String readString(NBTTagCompound root, String... paths) {
        if (paths == null) {
            return "";
        }
        for (int i = 0; i < paths.length; i++) {
            TagValue value = find(root, paths[i]);
            if (value.present && value.parent.func_150297_b(value.key, 8)) {
                return value.parent.func_74779_i(value.key);
            }
        }
        return "";
    }

    /**
     * Unlike readInt and readString there is no type check: the first existing path decides.
     */
    private static boolean readBoolean(NBTTagCompound root, String... paths) {
        if (paths == null) {
            return false;
        }
        for (int i = 0; i < paths.length; i++) {
            TagValue value = find(root, paths[i]);
            if (value.present) {
                return value.parent.func_74767_n(value.key);
            }
        }
        return false;
    }

    /**
     * Resolves a slash path by walking every segment but the last as a compound and returns the
     * parent with the final key, so callers can type-check before reading; "DWQ/LOGIN/Streak"
     * walks DWQ, then LOGIN, and checks Streak inside LOGIN.
     */
    private static TagValue find(NBTTagCompound root, String path) {
        if (root == null || path == null || path.length() == 0) {
            return TagValue.MISSING;
        }
        String[] parts = path.split("/");
        NBTTagCompound current = root;
        for (int i = 0; i < parts.length - 1; i++) {
            String part = parts[i];
            // A missing or non-compound intermediate ends the lookup as missing instead of being
            // created, so lookups never add tags.
            if (!current.func_150297_b(part, 10)) {
                return TagValue.MISSING;
            }
            current = current.func_74775_l(part);
        }
        String key = parts[parts.length - 1];
        // A path without a slash checks its key directly on root.
        return current.func_74764_b(key) ? new TagValue(current, key, true) : TagValue.MISSING;
    }

    private static final class TagValue {
        /**
         * Shared sentinel with a null parent; callers must test present before touching parent.
         */
        static final TagValue MISSING = new TagValue(null, "", false);

        final NBTTagCompound parent;
        final String key;
        final boolean present;

        TagValue(NBTTagCompound parent, String key, boolean present) {
            this.parent = parent;
            this.key = key;
            this.present = present;
        }
    }
}
