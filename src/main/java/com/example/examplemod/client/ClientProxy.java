/*
 * Runs the client-side startup: after the shared init in CommonProxy, it registers client hooks
 * for daily/weekly GUIs, NPC hair GUIs, haki input and visuals, swimming, inventory icons, a font
 * guard, particles, sword animations and HUD overlays. The hooks register one after another. Most
 * calls sit in their own try block that catches Throwable and logs, so a failing hook is skipped
 * and later ones still register. Some objects go straight onto MinecraftForge.EVENT_BUS, and
 * others register themselves through a static register method.
 */
package com.example.examplemod.client;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.client.haki.HakiCoatingVisuals;
import com.example.examplemod.client.haki.HakiPlayerCoatingRenderer;
import com.example.examplemod.client.haki.SwordSkillAnimationController;
import com.example.examplemod.client.haki.VanillaHakiInventoryIconRenderer;
import com.example.examplemod.client.haki.VanillaHakiTextureStitcher;
import com.example.examplemod.client.haki.WeaponHakiKeyHandler;
import com.example.examplemod.client.hud.DragonFistCooldownOverlay;
import com.example.examplemod.client.hud.HakiFinisherWindowOverlay;
import com.example.examplemod.client.hud.LegacyTotemBuffHudOverlay;
import com.example.examplemod.client.swim.ModernSwimmingClientHandler;
import com.example.examplemod.client.swim.ModernSwimmingRenderHooks;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.common.MinecraftForge;

@SideOnly(Side.CLIENT)
public class ClientProxy extends CommonProxy {

    @Override
    public void init() {
        // Shared setup runs first, before any client hook is registered.
        super.init();
        try {
            // Failures here and in the hair hooks go to stderr with a stack trace, while the later
            // blocks print one line to stdout only.
            DailyWeeklyClientHooks.register();
        } catch (Throwable t) {
            System.err.println("[HexColorText] DailyWeeklyClientHooks registration failed: " + t);
            t.printStackTrace();
        }

        // NPC HexHair GUI hooks.
        try {
            HexNpcHairGuiHooks.register();
        } catch (Throwable t) {
            System.err.println("[HexColorText] NPC HexHair GUI tick registration failed: " + t);
            t.printStackTrace();
        }

        // Weapon haki combat input (client-only)
        WeaponHakiKeyHandler.register();

        // Buso/Ken coating visuals.
        try {
            // Both calls share one try block, so if the first one throws, the player coating
            // renderer is never registered.
            HakiCoatingVisuals.register();
            HakiPlayerCoatingRenderer.register();
        } catch (Throwable t) {
            System.out.println("[HakiCoatingVisuals] Registration skipped: " + t);
        }

        // Modern swim controls and render hooks.
        ModernSwimmingClientHandler.register();
        // The two swim calls and the key handler above are not wrapped in try blocks, so a throw
        // from any of them leaves init and skips every registration after it.
        ModernSwimmingRenderHooks.register();

        // Haki/Ken inventory icon texture stitching.
        try {
            // Here a new instance is placed on the Forge event bus, unlike the static register
            // calls used by most other hooks.
            MinecraftForge.EVENT_BUS.register(new VanillaHakiTextureStitcher());
        } catch (Throwable t) {
            System.out.println("[VanillaHakiTextureStitcher] Registration skipped: " + t);
        }

        // Client-only Buso/Ken inventory icons
        try { VanillaHakiInventoryIconRenderer.register(); } catch (Throwable t) { System.out.println("[VanillaHakiInventoryIconRenderer] Registration skipped: " + t); }

        // Optional font guard for CustomNPC scripted GUIs.
        try { MinecraftForge.EVENT_BUS.register(new CustomNpcScriptGuiFontGuard()); } catch (Throwable t) { System.out.println("[CustomNpcScriptGuiFontGuard] Registration skipped: " + t); }

        // Modern client particle renderer.
        try { HexModernParticleRenderer.register(); } catch (Throwable t) { System.out.println("[HexModernParticleRenderer] Registration skipped: " + t); }
        try { SwordSkillAnimationController.register(); } catch (Throwable t) { System.out.println("[SwordSkillAnimationController] Registration skipped: " + t); }
        // HUD overlays on the Forge event bus.
        try { MinecraftForge.EVENT_BUS.register(new DragonFistCooldownOverlay()); } catch (Throwable t) { System.out.println("[DragonFistCooldownOverlay] Registration skipped: " + t); }
        // The finisher overlay registers itself through a static call, while the overlays on
        // either side go onto the event bus as new instances.
        try { HakiFinisherWindowOverlay.register(); } catch (Throwable t) { System.out.println("[HakiFinisherWindowOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new LegacyTotemBuffHudOverlay()); } catch (Throwable t) { System.out.println("[LegacyTotemBuffHudOverlay] Registration skipped: " + t); }
    }
}
