/*
 * Server-side proxy: during mod init it sets up the network channel, puts the haki drain handler
 * and another handler on the FML and Forge event buses, and registers itself for player events. At
 * the end of each server player's tick it drives ModernSwimmingController, and it clears that
 * controller's per-player state when the player logs out. HEX_GEM_ICONS is filled by
 * ExampleMod.preInit, not here.
 */
package com.example.examplemod;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.server.DailyWeeklyBangChatHandler;
import com.example.examplemod.server.ModernSwimmingController;
import com.example.examplemod.server.WeaponHakiDrainHandler;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraftforge.common.MinecraftForge;

public class CommonProxy {
    public static Item HEX_GEM_ICONS;

    public void init() {
        HexFracNet.init();
        // This handler goes on the Forge bus while the others use the FML bus. Each bus delivers
        // its own event families, so moving a handler to the other bus means its events never
        // reach it.
        MinecraftForge.EVENT_BUS.register(new DailyWeeklyBangChatHandler());
        FMLCommonHandler.instance().bus().register(new WeaponHakiDrainHandler());
        // Registering this instance is what makes onPlayerTick and onPlayerLoggedOut receive
        // events at all.
        FMLCommonHandler.instance().bus().register(this);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase and only server-side players pass, so client copies of players never
        // drive the controller, and it runs once per tick.
        if (event.phase == TickEvent.Phase.END && event.player instanceof EntityPlayerMP) {
            ModernSwimmingController.tick((EntityPlayerMP) event.player);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            ModernSwimmingController.clear((EntityPlayerMP) event.player);
        }
    }
}
