/*
 * Holds every value the Daily/Weekly screen needs as public mutable fields plus two lists of
 * objective rows, and turns them into and out of one NBT compound. toNbt writes each field under a
 * fixed key, and fromNbt reads the same keys into a fresh instance. The two key lists must stay in
 * step, because a key renamed on one side only reads back as the tag's default. Rows travel as an
 * NBT list with one compound per row, written by rowsToNbt and rebuilt through
 * ObjectiveRow.fromNbt. Strings are kept non-null on the way out through text and in
 * ObjectiveRow's constructor.
 */
package com.example.examplemod.dailyweekly;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * What the native Daily/Weekly screen shows: read from the player's DWQ data on the server
 * and carried to the client as NBT.
 */
public final class DailyWeeklySnapshot {
    /**
     * Plain counters copied straight to and from NBT with no range checks, except requestedView,
     * which fromNbt passes through normalizeView.
     */
    public int requestedView, bridgeVersion, points, todayEarned, streak, capBase, capDaily, capWeekly, todayCap;
    public int dailyEcoGoal, dailyEcoProgress, weeklyEcoGoal, weeklyEcoProgress;
    public int dailySeriesCount, dailySeriesMask, weeklySeriesCount, weeklySeriesMask;
    public int dailyRerollsUsed, dailyRerollsMax, weeklyRerollsUsed, weeklyRerollsMax;
    public boolean bridged, operator, dailyClaimed, weeklyClaimed, dailyReady, dailyReadyKnown, weeklyReady, weeklyReadyKnown;
    /**
     * Start as empty strings, so a snapshot built in code and never filled still serializes
     * without null strings.
     */
    public String status = "", playerName = "", dailyKey = "", weeklyKey = "", lastLogin = "";
    /**
     * Final and created empty with the snapshot; callers and rowsFromNbt append to them rather
     * than replacing them.
     */
    public final List<ObjectiveRow> dailyRows = new ArrayList<ObjectiveRow>();
    public final List<ObjectiveRow> weeklyRows = new ArrayList<ObjectiveRow>();

    /** 1 daily, 2 weekly, anything else the overview (0). */
    public static int normalizeView(int view) {
        return view == 1 || view == 2 ? view : 0;
    }

    /**
     * Builds a new compound on each call. String fields go through text first, so a field someone
     * set to null is written as an empty string instead of being handed to NBT as null.
     */
    public NBTTagCompound toNbt() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("RequestedView", requestedView);
        tag.func_74768_a("BridgeVersion", bridgeVersion);
        tag.func_74768_a("Points", points);
        tag.func_74768_a("TodayEarned", todayEarned);
        tag.func_74768_a("Streak", streak);
        tag.func_74768_a("CapBase", capBase);
        tag.func_74768_a("CapDaily", capDaily);
        tag.func_74768_a("CapWeekly", capWeekly);
        tag.func_74768_a("TodayCap", todayCap);
        tag.func_74768_a("DailyEcoGoal", dailyEcoGoal);
        tag.func_74768_a("DailyEcoProgress", dailyEcoProgress);
        tag.func_74768_a("WeeklyEcoGoal", weeklyEcoGoal);
        tag.func_74768_a("WeeklyEcoProgress", weeklyEcoProgress);
        tag.func_74768_a("DailySeriesCount", dailySeriesCount);
        tag.func_74768_a("DailySeriesMask", dailySeriesMask);
        tag.func_74768_a("WeeklySeriesCount", weeklySeriesCount);
        tag.func_74768_a("WeeklySeriesMask", weeklySeriesMask);
        tag.func_74768_a("DailyRerollsUsed", dailyRerollsUsed);
        tag.func_74768_a("DailyRerollsMax", dailyRerollsMax);
        tag.func_74768_a("WeeklyRerollsUsed", weeklyRerollsUsed);
        tag.func_74768_a("WeeklyRerollsMax", weeklyRerollsMax);
        tag.func_74757_a("Bridged", bridged);
        tag.func_74757_a("Operator", operator);
        tag.func_74757_a("DailyClaimed", dailyClaimed);
        tag.func_74757_a("WeeklyClaimed", weeklyClaimed);
        tag.func_74757_a("DailyReady", dailyReady);
        tag.func_74757_a("DailyReadyKnown", dailyReadyKnown);
        tag.func_74757_a("WeeklyReady", weeklyReady);
        tag.func_74757_a("WeeklyReadyKnown", weeklyReadyKnown);
        tag.func_74778_a("Status", text(status));
        tag.func_74778_a("PlayerName", text(playerName));
        tag.func_74778_a("DailyKey", text(dailyKey));
        tag.func_74778_a("WeeklyKey", text(weeklyKey));
        tag.func_74778_a("LastLogin", text(lastLogin));
        // Row lists come last and are built by rowsToNbt, which drops null entries.
        tag.func_74782_a("DailyRows", rowsToNbt(dailyRows));
        tag.func_74782_a("WeeklyRows", rowsToNbt(weeklyRows));
        return tag;
    }

    /**
     * A null tag yields a snapshot with every default (zeros, false, empty strings, no rows)
     * rather than an exception.
     */
    public static DailyWeeklySnapshot fromNbt(NBTTagCompound tag) {
        DailyWeeklySnapshot out = new DailyWeeklySnapshot();
        if (tag == null) return out;
        // Normalized on read, so a stored view of 5 or -1 comes back as 0, the overview.
        out.requestedView = normalizeView(tag.func_74762_e("RequestedView"));
        out.bridgeVersion = tag.func_74762_e("BridgeVersion");
        out.points = tag.func_74762_e("Points");
        out.todayEarned = tag.func_74762_e("TodayEarned");
        out.streak = tag.func_74762_e("Streak");
        out.capBase = tag.func_74762_e("CapBase");
        out.capDaily = tag.func_74762_e("CapDaily");
        out.capWeekly = tag.func_74762_e("CapWeekly");
        out.todayCap = tag.func_74762_e("TodayCap");
        out.dailyEcoGoal = tag.func_74762_e("DailyEcoGoal");
        out.dailyEcoProgress = tag.func_74762_e("DailyEcoProgress");
        out.weeklyEcoGoal = tag.func_74762_e("WeeklyEcoGoal");
        out.weeklyEcoProgress = tag.func_74762_e("WeeklyEcoProgress");
        out.dailySeriesCount = tag.func_74762_e("DailySeriesCount");
        out.dailySeriesMask = tag.func_74762_e("DailySeriesMask");
        out.weeklySeriesCount = tag.func_74762_e("WeeklySeriesCount");
        out.weeklySeriesMask = tag.func_74762_e("WeeklySeriesMask");
        out.dailyRerollsUsed = tag.func_74762_e("DailyRerollsUsed");
        out.dailyRerollsMax = tag.func_74762_e("DailyRerollsMax");
        out.weeklyRerollsUsed = tag.func_74762_e("WeeklyRerollsUsed");
        out.weeklyRerollsMax = tag.func_74762_e("WeeklyRerollsMax");
        out.bridged = tag.func_74767_n("Bridged");
        out.operator = tag.func_74767_n("Operator");
        out.dailyClaimed = tag.func_74767_n("DailyClaimed");
        out.weeklyClaimed = tag.func_74767_n("WeeklyClaimed");
        out.dailyReady = tag.func_74767_n("DailyReady");
        out.dailyReadyKnown = tag.func_74767_n("DailyReadyKnown");
        out.weeklyReady = tag.func_74767_n("WeeklyReady");
        out.weeklyReadyKnown = tag.func_74767_n("WeeklyReadyKnown");
        out.status = tag.func_74779_i("Status");
        out.playerName = tag.func_74779_i("PlayerName");
        out.dailyKey = tag.func_74779_i("DailyKey");
        out.weeklyKey = tag.func_74779_i("WeeklyKey");
        out.lastLogin = tag.func_74779_i("LastLogin");
        // Asks for the lists as lists of compound tags, the shape rowsToNbt writes, and appends
        // them into the fresh instance's empty lists.
        rowsFromNbt(tag.func_150295_c("DailyRows", 10), out.dailyRows);
        rowsFromNbt(tag.func_150295_c("WeeklyRows", 10), out.weeklyRows);
        return out;
    }

    /**
     * Skips null rows, so the written list can be shorter than the source. For example, [rowA,
     * null, rowB] becomes two entries, and every row after the null moves down one position.
     */
    private static NBTTagList rowsToNbt(List<ObjectiveRow> rows) {
        NBTTagList list = new NBTTagList();
        for (int i = 0; i < rows.size(); i++) {
            ObjectiveRow row = rows.get(i);
            if (row == null) continue;
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74778_a("Id", row.id);
            tag.func_74778_a("Name", row.name);
            tag.func_74778_a("Detail", row.detail);
            tag.func_74778_a("Kind", row.kind);
            tag.func_74768_a("Progress", row.progress);
            tag.func_74768_a("Target", row.target);
            tag.func_74757_a("Done", row.done);
            tag.func_74757_a("Generated", row.generated);
            list.func_74742_a(tag);
        }
        return list;
    }

    /**
     * Appends each entry to rows in list order without clearing rows first, so calling it on a
     * filled list adds to what is already there.
     */
    private static void rowsFromNbt(NBTTagList list, List<ObjectiveRow> rows) {
        for (int i = 0; i < list.func_74745_c(); i++) {
            rows.add(ObjectiveRow.fromNbt(list.func_150305_b(i)));
        }
    }

    /**
     * Maps null to an empty string and returns any other value unchanged; ObjectiveRow's
     * constructor uses it too.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** One objective line: published by the script (DWQ/NativeGui/DailyRows, WeeklyRows) or generated by the reader. */
    public static final class ObjectiveRow {
        public String id, name, detail, kind;
        public int progress, target;
        public boolean done, generated;

        /**
         * Null strings become empty strings. Progress and target are kept as given, with no check
         * that progress fits within target.
         */
        public ObjectiveRow(String id, String name, String detail, String kind, int progress, int target, boolean done, boolean generated) {
            this.id = text(id);
            this.name = text(name);
            this.detail = text(detail);
            this.kind = text(kind);
            this.progress = progress;
            this.target = target;
            this.done = done;
            this.generated = generated;
        }

        public static ObjectiveRow fromNbt(NBTTagCompound tag) {
            // Reads the same eight keys that rowsToNbt writes, so the two must change together.
            return new ObjectiveRow(tag.func_74779_i("Id"), tag.func_74779_i("Name"), tag.func_74779_i("Detail"),
                    tag.func_74779_i("Kind"), tag.func_74762_e("Progress"), tag.func_74762_e("Target"),
                    tag.func_74767_n("Done"), tag.func_74767_n("Generated"));
        }
    }
}
