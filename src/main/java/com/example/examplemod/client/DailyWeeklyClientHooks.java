/*
 * Opens the daily/weekly GUI in two steps. Bang commands or direct calls send a
 * PacketDailyWeeklyRequest with a view number to the server, and openGui later receives the NBT
 * data to show. If a GuiDailyWeekly is already on screen, its data is refreshed in place.
 * Otherwise the data is parked in static fields, and the client tick handler opens the GUI after a
 * short delay. A disconnect drops any parked data, and the single INSTANCE is what goes onto the
 * FML bus.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.gui.GuiDailyWeekly;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDailyWeeklyRequest;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.nbt.NBTTagCompound;

@SideOnly(Side.CLIENT)
public final class DailyWeeklyClientHooks {

    private static final DailyWeeklyClientHooks INSTANCE = new DailyWeeklyClientHooks();
    private static final Object LOCK = new Object();

    /**
     * pendingData and pendingDelayTicks are only touched while holding LOCK, and registered is
     * guarded by the class-level synchronized register.
     */
    private static boolean registered;
    private static NBTTagCompound pendingData;
    private static int pendingDelayTicks;

    private DailyWeeklyClientHooks() {
    }

    public static synchronized void register() {
        // Repeated calls do nothing, so openGui can call register every time without subscribing
        // the instance twice.
        if (registered) return;
        FMLCommonHandler.instance().bus().register(INSTANCE);
        registered = true;
    }

    public static boolean requestOpen(int requestedView) {
        try {
            // The channel is set up lazily, and any Throwable, including one from init, makes the
            // method return false.
            if (HexFracNet.CHANNEL == null) HexFracNet.init();
            HexFracNet.CHANNEL.sendToServer(new PacketDailyWeeklyRequest(requestedView));
            return true;
        } catch (Throwable t) {
            System.out.println("[HexColorText] Daily/Weekly request failed: " + t);
            return false;
        }
    }

    public static boolean tryHandleBangCommand(String raw) {
        if (raw == null) return false;
        // Only the first word counts after trimming and lowercasing, so "  !Dailies now" resolves
        // to view 1, and an unknown head returns false without sending anything.
        String msg = raw.trim().toLowerCase();
        int space = msg.indexOf(' ');
        String head = space >= 0 ? msg.substring(0, space) : msg;
        int view;
        if ("!ptsgui".equals(head) || "!dailyweekly".equals(head)) {
            view = 0;
        } else if ("!dailies".equals(head)) {
            view = 1;
        } else if ("!weeklies".equals(head)) {
            view = 2;
        } else {
            return false;
        }
        return requestOpen(view);
    }

    public static void openGui(NBTTagCompound data) {
        try {
            register();
        } catch (Throwable t) {
            System.out.println("[HexColorText] Daily/Weekly hook registration failed: " + t);
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71462_r instanceof GuiDailyWeekly) {
            ((GuiDailyWeekly) mc.field_71462_r).refreshData(data);
            return;
        }

        synchronized (LOCK) {
            // A null data becomes an empty compound, so the tick handler's null check still treats
            // the request as pending.
            pendingData = data == null ? new NBTTagCompound() : (NBTTagCompound) data.func_74737_b();
            // Wait a few ticks before opening the GUI.
            pendingDelayTicks = 3;
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) return;

        NBTTagCompound toOpen = null;
        synchronized (LOCK) {
            if (pendingData == null) return;
            // With a delay of 3, the first three END-phase ticks count down to 0, and the GUI can
            // open on the fourth.
            if (pendingDelayTicks > 0) {
                pendingDelayTicks--;
                return;
            }
            // Together with the chat check below, this keeps the data pending until no screen is
            // open or a GuiDailyWeekly is showing, and it is retried on each tick rather than
            // dropped.
            if (mc.field_71462_r != null && !(mc.field_71462_r instanceof GuiChat) && !(mc.field_71462_r instanceof GuiDailyWeekly)) {
                return;
            }
            if (mc.field_71462_r instanceof GuiChat) {
                // Do not open while chat is open.
                return;
            }
            toOpen = pendingData;
            pendingData = null;
            pendingDelayTicks = 0;
        }

        mc.func_147108_a(new GuiDailyWeekly(toOpen));
    }

    @SubscribeEvent
    public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        synchronized (LOCK) {
            pendingData = null;
            pendingDelayTicks = 0;
        }
    }
}
