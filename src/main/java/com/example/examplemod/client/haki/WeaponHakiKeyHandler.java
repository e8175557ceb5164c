/*
 * Creates the H binding and its input listener once. On each key input event, every queued press
 * sends one toggle packet to the server, provided a client player exists and the network channel
 * is ready.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketWeaponHakiToggle;

import cpw.mods.fml.client.registry.ClientRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;

import org.lwjgl.input.Keyboard;

/** The weapon haki key (H): each press asks the server to toggle the held weapon's coating. */
@SideOnly(Side.CLIENT)
public final class WeaponHakiKeyHandler {
    private static KeyBinding toggleKey;

    private WeaponHakiKeyHandler() {}

    public static void register() {
        // A non-null binding means registration is done, so repeat calls add no second binding or
        // listener.
        if (toggleKey != null) return;
        toggleKey = new KeyBinding("key.hexcolortext.weaponHaki", Keyboard.KEY_H, "key.categories.hexcolortext");
        ClientRegistry.registerKeyBinding(toggleKey);
        FMLCommonHandler.instance().bus().register(new WeaponHakiKeyHandler());
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        // The loop uses up every queued press. Presses made while there is no player or the
        // channel isn't ready are consumed and dropped, not kept.
        while (toggleKey.func_151468_f()) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null || !HexFracNet.isReady()) continue;
            HexFracNet.CHANNEL.sendToServer(new PacketWeaponHakiToggle());
        }
    }
}
