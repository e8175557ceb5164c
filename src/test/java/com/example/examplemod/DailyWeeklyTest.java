/*
 * Drives the Daily/Weekly feature on a booted host. Tests write PlayerPersisted from JSON, open
 * the screen through chat or the client hook, read back the drawn text and feed keys and clicks to
 * the open screen. Other tests call the NBT reader and the view parsers directly, to pin down
 * which data paths win and how published objective rows merge with generated ones.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexDailyWeeklyAPI;
import com.example.examplemod.client.DailyWeeklyClientHooks;
import com.example.examplemod.client.gui.GuiDailyWeekly;
import com.example.examplemod.dailyweekly.DailyWeeklyNbtReader;
import com.example.examplemod.dailyweekly.DailyWeeklySnapshot;
import com.example.examplemod.dailyweekly.DailyWeeklySnapshot.ObjectiveRow;

import host.Host;

import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class DailyWeeklyTest {
    private final Host host;

    public DailyWeeklyTest() throws Exception {
        host = Host.boot();
        host.mc.func_147108_a(null);
        host.tick(6);
    }

    private void persisted(String json) throws Exception {
        // Replaces the whole PlayerPersisted compound, so keys written by an earlier call never
        // leak into the next read.
        host.player.getEntityData().func_74782_a("PlayerPersisted", JsonToNBT.func_150315_a(json));
    }

    private String render() {
        host.mc.renderFrame(0, 0);
        StringBuilder all = new StringBuilder();
        // Drops each section sign together with the character after it, so assertions match plain
        // text whatever the colour codes are.
        for (String text : FontRenderer.drawnThisFrame()) all.append(text.replaceAll("\u00a7.", "")).append('\n');
        return all.toString();
    }

    private void key(int code) {
        Keyboard.setKey(code, (char) 0, true);
        host.mc.field_71462_r.func_146282_l();
        Keyboard.setKey(code, (char) 0, false);
    }

    @Test
    public void bangChatOpensTheScreenWhoseButtonsAndKeysWork() throws Exception {
        persisted("{DWQ:{LOGIN:{Pts_Balance:1234,Streak:7}}}");
        List<String> chat = host.mc.field_71456_v.func_73827_b().lines();
        int before = chat.size();
        host.clientPlayer.func_71165_d("!Weeklies now");
        host.tick(6);
        assertEquals("the command line is cancelled", before, chat.size());
        GuiScreen screen = host.mc.field_71462_r;
        assertTrue(screen instanceof GuiDailyWeekly);
        String shown = render();
        // The balance is drawn with a thousands separator, and the view word after the bang
        // selects the weekly objectives.
        assertTrue(shown, shown.contains("1,234 pts | Streak 7") && shown.contains("WEEKLY OBJECTIVES"));

        key(Keyboard.KEY_D);
        assertTrue(render().contains("DAILY OBJECTIVES"));

        // Claim Daily: design (274, 161) at scale 232/344 from (97, 4) in the 427x240 screen.
        Mouse.setButton(0, true, 282 * 2, (240 - 113 - 1) * 2);
        // Worked: x = 97 + 274 * 232 / 344 ≈ 282 and y = 4 + 161 * 232 / 344 ≈ 113. LWJGL counts
        // mouse y from the bottom, hence 240 - 113 - 1, and both values are doubled to window
        // pixels.
        screen.func_146274_d();
        host.tick(1);
        // The Claim Daily button sends its command as the player's own chat line.
        assertEquals("<Player> !claim daily", chat.get(chat.size() - 1));

        host.clientPlayer.func_71165_d("hello");
        host.tick(1);
        assertEquals("<Player> hello", chat.get(chat.size() - 1));

        persisted("{DWQ:{LOGIN:{Pts_Balance:99,Streak:7}}}");
        key(Keyboard.KEY_R);
        host.tick(4);
        // R re-reads the player's data in place: the same screen instance stays open and shows the
        // new 99-point balance with a refresh notice.
        assertSame("refreshed in place", screen, host.mc.field_71462_r);
        shown = render();
        assertTrue(shown, shown.contains("99 pts") && shown.contains("Snapshot refreshed."));

        key(Keyboard.KEY_ESCAPE);
        assertNull(host.mc.field_71462_r);
    }

    @Test
    public void viewsParseAndNormalize() throws Exception {
        // parseView accepts these spellings of each view, and unknown or null text gives 0;
        // normalizeView likewise keeps only 1 and 2.
        assertEquals(1, HexDailyWeeklyAPI.parseView(" Daily "));
        assertEquals(2, HexDailyWeeklyAPI.parseView("W"));
        assertEquals(2, HexDailyWeeklyAPI.parseView("week"));
        assertEquals(0, HexDailyWeeklyAPI.parseView("shop"));
        assertEquals(0, HexDailyWeeklyAPI.parseView(null));
        assertEquals(1, DailyWeeklySnapshot.normalizeView(1));
        assertEquals(2, DailyWeeklySnapshot.normalizeView(2));
        assertEquals(0, DailyWeeklySnapshot.normalizeView(3));
        assertEquals(0, DailyWeeklySnapshot.normalizeView(-1));
    }

    @Test
    public void readerPrefersDwqPathsCountsTodayOnlyAndKeepsPublishedRowsFirst() throws Exception {
        String today = DailyWeeklyNbtReader.currentDailyKey();
        String week = DailyWeeklyNbtReader.currentWeeklyKey();
        host.player.getEntityData().func_82580_o("PlayerPersisted");
        // With no PlayerPersisted at all, the status is the per-player message, and the
        // out-of-range view 5 normalizes to 0.
        DailyWeeklySnapshot s = DailyWeeklyNbtReader.read(host.player, 5);
        assertEquals("Daily/Weekly data has not been initialized for this player.", s.status);
        assertEquals(0, s.requestedView);

        persisted("{LoginPts_Balance:50,Login_Streak:4,LoginPts_TodayKey:\"" + today + "\",LoginPts_TodayEarn:30,"
                + "DWQ_DQ_ClaimKey:\"" + today + "\",DWQ:{LOGIN:{Pts_Balance:70},WQ:{ClaimKey:\"" + week + "\"}}}");
        // Flat legacy keys and the nested DWQ compound are both present. The DWQ balance 70 beats
        // the flat 50, while the streak falls back to the flat 4. Earnings of 30 count because
        // their key is today's, and each claim counts because its key equals the current day or
        // week key.
        s = DailyWeeklyNbtReader.read(host.player, 2);
        assertEquals(70, s.points);
        assertEquals(4, s.streak);
        assertEquals(30, s.todayEarned);
        assertTrue(s.dailyClaimed && s.weeklyClaimed);
        assertEquals(450, s.todayCap);
        assertEquals("Legacy DWQ data loaded. Claim readiness remains script-validated.", s.status);

        persisted("{LoginPts_Balance:50,DWQ:{LOGIN:{Pts_TodayKey:\"1999-01-01\",Pts_TodayEarn:30}}}");
        // With no DWQ balance the flat 50 is used. Earnings filed under another day's key count as
        // 0.
        s = DailyWeeklyNbtReader.read(host.player, 0);
        assertEquals(50, s.points);
        assertEquals("earnings under another day's key", 0, s.todayEarned);
        assertFalse(s.dailyClaimed);

        persisted("{Other:1}");
        // A compound holding none of the feature's keys gets a different status from a missing
        // one.
        assertEquals("Daily/Weekly data has not been initialized yet.", DailyWeeklyNbtReader.read(host.player, 0).status);

        persisted("{DWQ:{NativeGui:{DailyRows:[{Id:\"daily_tp\",Name:\"Script TP\",Progress:2,Target:5},{Id:\"custom\"}]},"
                + "NATIVE_GUI:{WeeklyRows:[{Id:\"w\",Name:\"Old\",Done:1b}]}}}");
        // Daily rows are read from NativeGui and weekly rows from NATIVE_GUI. The published
        // readiness marks daily as ready and weekly as known but not ready.
        assertTrue(HexDailyWeeklyAPI.publishReadiness(host.player, true, false));
        s = DailyWeeklyNbtReader.read(host.player, 0);
        // Published rows come first with their own fields, and daily_tp, already published, is not
        // generated twice. The weekly list gets all four defaults after w.
        assertEquals("daily_tp custom daily_eco daily_damage daily_series ", ids(s.dailyRows));
        assertEquals("Script TP", s.dailyRows.get(0).name);
        assertFalse(s.dailyRows.get(0).generated);
        assertTrue(s.dailyRows.get(2).generated);
        assertEquals("w weekly_tp weekly_eco weekly_damage weekly_series ", ids(s.weeklyRows));
        assertTrue(s.weeklyRows.get(0).done);
        assertTrue(s.dailyReadyKnown && s.dailyReady && s.weeklyReadyKnown && !s.weeklyReady);
        assertEquals("Native GUI bridge loaded; the script still validates rewards and rerolls.", s.status);
    }

    private static String ids(List<ObjectiveRow> rows) {
        StringBuilder sb = new StringBuilder();
        for (ObjectiveRow row : rows) sb.append(row.id).append(' ');
        return sb.toString();
    }

    @Test
    public void theScreenOpensAfterADelayAndWaitsWhileChatIsOpen() throws Exception {
        NBTTagCompound data = new DailyWeeklySnapshot().toNbt();
        // Opening is delayed: nothing is shown after three ticks, and the screen appears on the
        // fourth.
        DailyWeeklyClientHooks.openGui(data);
        host.tick(3);
        assertNull(host.mc.field_71462_r);
        host.tick(1);
        assertTrue(host.mc.field_71462_r instanceof GuiDailyWeekly);

        host.mc.func_147108_a(new GuiChat());
        DailyWeeklyClientHooks.openGui(data);
        // While chat is open the pending screen waits instead of replacing it, and it opens on the
        // first tick after chat closes.
        host.tick(8);
        assertTrue(host.mc.field_71462_r instanceof GuiChat);
        host.mc.func_147108_a(null);
        host.tick(1);
        assertTrue(host.mc.field_71462_r instanceof GuiDailyWeekly);
    }
}
