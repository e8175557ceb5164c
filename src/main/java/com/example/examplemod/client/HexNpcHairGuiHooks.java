/*
 * Client-side hooks that add two buttons to CustomNPCs' NPC display screen and send their clicks
 * to the server. register() must run once to put the single instance on both buses. The client
 * tick handler injects the buttons into the open screen's button list whenever it has none. The
 * action handler intercepts their clicks, finds the NPC the screen edits, and sends
 * PacketHexNpcHairApply with either the player's copied hair or a clear flag.
 */
package com.example.examplemod.client;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexNpcHairApply;
import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Adds the hair buttons to CustomNPCs' NPC display screen while it is open: the copy
 * button gives the NPC the player's own hair profile, the editor button clears it.
 */
@SideOnly(Side.CLIENT)
public final class HexNpcHairGuiHooks {

    /**
     * Matched by exact class name, so a subclass of this screen gets no buttons.
     */
    private static final String NPC_DISPLAY_SCREEN = "noppes.npcs.client.gui.mainmenu.GuiNpcDisplay";
    /**
     * onAction tells the two buttons apart only by these ids.
     */
    private static final int COPY_ID = 4620;
    private static final int CLEAR_ID = 4621;
    private static final int BUTTON_W = 90;

    private static final HexNpcHairGuiHooks INSTANCE = new HexNpcHairGuiHooks();
    /**
     * Guarded by the synchronized register(), so repeated calls register the instance once.
     */
    private static boolean registered;
    /**
     * Cached after the first successful lookup. While it is null, every call retries the lookup.
     */
    private static Field buttonList;

    private HexNpcHairGuiHooks() {}

    public static synchronized void register() {
        if (registered) return;
        FMLCommonHandler.instance().bus().register(INSTANCE);
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        registered = true;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        GuiScreen screen = Minecraft.func_71410_x().field_71462_r;
        // Checked every tick, so whenever the open screen's list lacks our buttons, such as a
        // freshly built list, they are added again.
        if (screen == null || !NPC_DISPLAY_SCREEN.equals(screen.getClass().getName())) return;
        List buttons = buttons(screen);
        if (buttons == null) return;
        for (Object b : buttons) {
            if (b instanceof GuiHexNpcHairButton) return;
        }
        // With field_146294_l at 320, Copy starts at x 226 and Clear at 132, both 24 above the
        // value in field_146295_m.
        int x = screen.field_146294_l - BUTTON_W - 4;
        int y = screen.field_146295_m - 24;
        buttons.add(new GuiHexNpcHairButton(COPY_ID, x, y, BUTTON_W, "Copy My Hair", GuiHexNpcHairButton.STYLE_COPY));
        buttons.add(new GuiHexNpcHairButton(CLEAR_ID, x - BUTTON_W - 4, y, BUTTON_W, "Clear Hair", GuiHexNpcHairButton.STYLE_EDITOR));
    }

    @SubscribeEvent
    public void onAction(GuiScreenEvent.ActionPerformedEvent.Pre event) {
        if (!(event.button instanceof GuiHexNpcHairButton)) return;
        // Cancelling the Pre event keeps the screen's own action handling from seeing these button
        // ids. The click stays cancelled even when nothing is sent below.
        event.setCanceled(true);
        Entity npc = HexNpcHairData.findEntity(event.gui);
        // Without a resolvable NPC or an initialized channel, the click does nothing.
        if (npc == null || HexFracNet.CHANNEL == null) return;
        if (event.button.field_146127_k == COPY_ID) {
            // The false flag with the player's copied hair data asks the server to apply that
            // profile to the NPC with this entity id.
            HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(npc.func_145782_y(), false,
                    HexNpcHairData.copyFromPlayer(Minecraft.func_71410_x().field_71439_g)));
        } else if (event.button.field_146127_k == CLEAR_ID) {
            // The true flag with null data asks the server to clear the NPC's hair.
            HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(npc.func_145782_y(), true, null));
        }
    }

    /** GuiScreen.buttonList is protected: reached by reflection. */
    private static List buttons(GuiScreen screen) {
        // Any reflection failure returns null, which makes the tick handler skip the screen for
        // that tick.
        try {
            if (buttonList == null) {
                Field f = GuiScreen.class.getDeclaredField("field_146292_n");
                f.setAccessible(true);
                buttonList = f;
            }
            return (List) buttonList.get(screen);
        } catch (Throwable t) {
            return null;
        }
    }
}
