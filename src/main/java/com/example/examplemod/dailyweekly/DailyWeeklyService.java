/*
 * Builds the client snapshot through the reader and sends it to the player in an open-screen
 * packet.
 */
package com.example.examplemod.dailyweekly;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDailyWeeklyOpen;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Server-side entry point that opens the native Daily/Weekly screen for a player.
 */
public final class DailyWeeklyService {
    private DailyWeeklyService() {
    }

    public static NBTTagCompound exportForClient(EntityPlayerMP player, int requestedView) {
        return DailyWeeklyNbtReader.read(player, requestedView).toNbt();
    }

    /**
     * Initializes the network channel on first use; any failure, including one while building the
     * snapshot, is logged to stderr and reported as false rather than thrown.
     */
    public static boolean openFor(EntityPlayerMP player, int requestedView) {
        if (player == null) {
            return false;
        }
        try {
            if (HexFracNet.CHANNEL == null) {
                HexFracNet.init();
            }
            HexFracNet.CHANNEL.sendTo(new PacketDailyWeeklyOpen(exportForClient(player, requestedView)), player);
            return true;
        } catch (Throwable t) {
            System.err.println("[HexColorText] Daily/Weekly GUI open failed for "
                    + player.func_70005_c_() + ": " + t);
            return false;
        }
    }
}
