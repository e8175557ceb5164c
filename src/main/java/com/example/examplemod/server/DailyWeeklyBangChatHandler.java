/*
 * Turns chat messages whose first word is one of four bang commands into a call that opens the
 * daily/weekly service on a tab, and cancels the chat message so it goes no further.
 */
package com.example.examplemod.server;

import com.example.examplemod.dailyweekly.DailyWeeklyService;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.event.ServerChatEvent;

public final class DailyWeeklyBangChatHandler {
    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) {
            return;
        }

        // Trimming and lowercasing make matching case-insensitive, and only the first word counts,
        // so "!Dailies now" opens tab 1.
        final String message = event.message == null ? "" : event.message.trim().toLowerCase();
        final int split = message.indexOf(' ');
        final String cmd = split >= 0 ? message.substring(0, split) : message;

        int tab = -1;
        if ("!ptsgui".equals(cmd) || "!dailyweekly".equals(cmd)) {
            tab = 0;
        } else if ("!dailies".equals(cmd)) {
            tab = 1;
        } else if ("!weeklies".equals(cmd)) {
            tab = 2;
        }

        if (tab < 0) {
            return;
        }

        // Only recognised commands are cancelled; other chat passes through unchanged.
        event.setCanceled(true);
        DailyWeeklyService.openFor(event.player, tab);
    }
}
