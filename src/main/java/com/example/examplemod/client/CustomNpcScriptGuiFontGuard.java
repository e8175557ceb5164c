package com.example.examplemod.client;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraftforge.client.event.GuiOpenEvent;

/** Keeps CustomNPCs' script editors raw: flags while one of their screens is the open screen. */
public final class CustomNpcScriptGuiFontGuard {
    static volatile boolean active;

    @SubscribeEvent
    public void onGuiOpen(GuiOpenEvent event) {
        String name = event.gui == null ? "" : event.gui.getClass().getName().toLowerCase();
        active = name.startsWith("noppes.npcs.client.gui.script") || name.startsWith("noppes.npcs.client.gui.")
                && name.indexOf(".guiscript") >= 0;
    }
}
