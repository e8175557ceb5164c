package com.example.examplemod.client;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.ExampleMod;
import com.example.examplemod.block.BlockHexPortalDecor;
import com.example.examplemod.block.BlockHexPortalFlat;
import com.example.examplemod.block.UselessMaterial2Blocks;
import com.example.examplemod.client.blackcoffin.BlackCoffinChargeController;
import com.example.examplemod.client.command.CommandHexSignFps;
import com.example.examplemod.client.fractured.FracturedClientBootstrap;
import com.example.examplemod.client.fx.BlackblazeKatanaParticleHandler;
import com.example.examplemod.client.fx.LegacyTotemClientEffects;
import com.example.examplemod.client.fx.ScytheSweepParticleHandler;
import com.example.examplemod.client.fx.ShadowBurnClientFX;
import com.example.examplemod.client.fxrender.BlackCoffinRenderer;
import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.client.fxrender.SwordSkillImpactFX;
import com.example.examplemod.client.grapple.GrappleInputController;
import com.example.examplemod.client.haki.AsuraWeaponRenderer;
import com.example.examplemod.client.haki.HakiCoatingVisuals;
import com.example.examplemod.client.haki.HakiPlayerCoatingRenderer;
import com.example.examplemod.client.haki.SwordSkillAnimationController;
import com.example.examplemod.client.haki.TrichiliocosmWeaponOrbitRenderer;
import com.example.examplemod.client.haki.VanillaHakiInventoryIconRenderer;
import com.example.examplemod.client.haki.VanillaHakiTextureStitcher;
import com.example.examplemod.client.haki.WeaponHakiKeyHandler;
import com.example.examplemod.client.hud.BlackCoffinChargeHud;
import com.example.examplemod.client.hud.BlackCoffinCooldownOverlay;
import com.example.examplemod.client.hud.DarkfirePillHudOverlay;
import com.example.examplemod.client.hud.DragonFistCooldownOverlay;
import com.example.examplemod.client.hud.DragonWishBuffHudOverlay;
import com.example.examplemod.client.hud.DreamResonanceHudOverlay;
import com.example.examplemod.client.hud.FirePillHudOverlay;
import com.example.examplemod.client.hud.GrappleCooldownOverlay;
import com.example.examplemod.client.hud.HakiFinisherWindowOverlay;
import com.example.examplemod.client.hud.HakiMasteryExpOverlay;
import com.example.examplemod.client.hud.HakiSlashCooldownOverlay;
import com.example.examplemod.client.hud.HexChaoticHudOverlay;
import com.example.examplemod.client.hud.HexLightHudOverlay;
import com.example.examplemod.client.hud.LegacyTotemBuffHudOverlay;
import com.example.examplemod.client.hud.PerfectCoreHudOverlay;
import com.example.examplemod.client.hud.SwirlyOrbHudOverlay;
import com.example.examplemod.client.hud.SwordSkillChargeOverlay;
import com.example.examplemod.client.hud.VoidOrbHudOverlay;
import com.example.examplemod.client.inventory.GemUpgradeCraftingOverlay;
import com.example.examplemod.client.inventory.InventorySortButtonClient;
import com.example.examplemod.client.item.CursedBladeReachClient;
import com.example.examplemod.client.jrmc.HexJrmcTechChargeController;
import com.example.examplemod.client.render.FastSignRenderer;
import com.example.examplemod.client.render.ItemCursedDiamondFoodRenderer;
import com.example.examplemod.client.render.RenderBlackblazeKatana;
import com.example.examplemod.client.render.RenderCursedBlade;
import com.example.examplemod.client.render.RenderEnergyScythe;
import com.example.examplemod.client.render.RenderFlatPortal;
import com.example.examplemod.client.render.RenderHakiSlashWave;
import com.example.examplemod.client.render.RenderHexBlast;
import com.example.examplemod.client.render.RenderHexDragon;
import com.example.examplemod.client.render.RenderHexPortalDecor;
import com.example.examplemod.client.render.RenderPhoenixNodachi;
import com.example.examplemod.client.render.RenderSpiralGuardKatana;
import com.example.examplemod.client.swim.ModernSwimmingClientHandler;
import com.example.examplemod.client.swim.ModernSwimmingRenderHooks;
import com.example.examplemod.entity.EntityDreamFracturePotion;
import com.example.examplemod.entity.EntityHakiSlashWave;
import com.example.examplemod.entity.EntityHexBlast;
import com.example.examplemod.entity.EntityHexDragon;

import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.entity.RenderSnowball;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;

@SideOnly(Side.CLIENT)
public class ClientProxy extends CommonProxy {

    @Override
    public void init() {
        super.init();
        // Legacy totem particles.
        try { LegacyTotemClientEffects.register(); } catch (Throwable t) { System.out.println("[LegacyTotemClientEffects] Registration skipped: " + t); }

        // Custom Hex Master GUI hooks.
        try {
            HexMasterGuiHooks.register();
        } catch (Throwable t) {
            System.err.println("[HexColorText] HexMasterGuiHooks registration failed: " + t);
            t.printStackTrace();
        }

        try {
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

        // Register chat hook
        ChatHexHandler handler = new ChatHexHandler();
        MinecraftForge.EVENT_BUS.register(handler);
        FMLCommonHandler.instance().bus().register(handler);

        // Lore keybinds (client-only)
        LoreKeybinds.init();

        // Weapon haki combat input (client-only)
        WeaponHakiKeyHandler.register();

        // Buso/Ken coating visuals.
        try {
            HakiCoatingVisuals.register();
            HakiPlayerCoatingRenderer.register();
        } catch (Throwable t) {
            System.out.println("[HakiCoatingVisuals] Registration skipped: " + t);
        }

        // Modern swim controls and render hooks.
        ModernSwimmingClientHandler.register();
        ModernSwimmingRenderHooks.register();

        // Haki/Ken inventory icon texture stitching.
        try {
            MinecraftForge.EVENT_BUS.register(new VanillaHakiTextureStitcher());
        } catch (Throwable t) {
            System.out.println("[VanillaHakiTextureStitcher] Registration skipped: " + t);
        }

        // Client-only Buso/Ken inventory icons
        try { VanillaHakiInventoryIconRenderer.register(); } catch (Throwable t) { System.out.println("[VanillaHakiInventoryIconRenderer] Registration skipped: " + t); }

        // Fast sign renderer plus its client-side toggle command.
        try { FastSignRenderer.register(); ClientCommandHandler.instance.func_71560_a(new CommandHexSignFps()); } catch (Throwable t) { System.out.println("[FastSignRenderer] Registration skipped: " + t); }

        // Optional font guard for CustomNPC scripted GUIs.
        try { MinecraftForge.EVENT_BUS.register(new CustomNpcScriptGuiFontGuard()); } catch (Throwable t) { System.out.println("[CustomNpcScriptGuiFontGuard] Registration skipped: " + t); }

        // DBC wish client hooks.
        try { MinecraftForge.EVENT_BUS.register(new DbcWishClientHooks()); } catch (Throwable t) { System.out.println("[DbcWishClientHooks] Registration skipped: " + t); }

        // Client-only lore/item tooltip hint
        MinecraftForge.EVENT_BUS.register(new LoreTooltipPager());
        FMLCommonHandler.instance().bus().register(new ClientConfigReload());
        FMLCommonHandler.instance().bus().register(new HexHubClientHooks());

        // Hex portal block renderers
        try {
            RenderHexPortalDecor.register();
            BlockHexPortalDecor.RENDER_ID = RenderHexPortalDecor.RENDER_ID;
        } catch (Throwable t) {
            System.out.println("[RenderHexPortalDecor] Registration skipped: " + t);
        }

        try {
            RenderFlatPortal.register();
            BlockHexPortalFlat.RENDER_ID = RenderFlatPortal.RENDER_ID;
        } catch (Throwable t) {
            System.out.println("[RenderFlatPortal] Registration skipped: " + t);
        }

        // Cursed diamond food item renderer
        try {
            ItemCursedDiamondFoodRenderer.register(UselessMaterial2Blocks.CURSED_DIAMOND_FOOD);
        } catch (Throwable t) {
            System.out.println("[CursedDiamondFoodRenderer] Registration skipped: " + t);
        }

        // Weapon item renderers
        try { RenderCursedBlade.register(ExampleMod.CURSED_BLADE); } catch (Throwable ignored) {}
        try { RenderBlackblazeKatana.register(ExampleMod.BLACKBLAZE_KATANA); } catch (Throwable ignored) {}
        try { RenderPhoenixNodachi.register(ExampleMod.PHOENIX_NODACHI); } catch (Throwable ignored) {}
        try { RenderSpiralGuardKatana.register(ExampleMod.SPIRAL_GUARD_KATANA); } catch (Throwable ignored) {}

        // Energy Scythe renderers for every stage.
        try {
            RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE1);
            RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE2);
            RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE_STAGE3);
            RenderEnergyScythe.register(ExampleMod.ENERGY_SCYTHE);
        } catch (Throwable ignored) {}
        try { ScytheSweepParticleHandler.register(); } catch (Throwable ignored) {}
        try { BlackblazeKatanaParticleHandler.register(); } catch (Throwable ignored) {}

        // Held item beam renderer
        try { ItemBeamRenderer.register(); } catch (Throwable t) { System.out.println("[ItemBeamRenderer] Registration skipped: " + t); }

        try { BlackCoffinRenderer.register(); } catch (Throwable t) { System.out.println("[BlackCoffinRenderer] Registration skipped: " + t); }
        // Modern client particle renderer.
        try { HexModernParticleRenderer.register(); } catch (Throwable t) { System.out.println("[HexModernParticleRenderer] Registration skipped: " + t); }
        try { SwordSkillImpactFX.register(); } catch (Throwable t) { System.out.println("[SwordSkillImpactFX] Registration skipped: " + t); }
        try { SwordSkillAnimationController.register(); } catch (Throwable t) { System.out.println("[SwordSkillAnimationController] Registration skipped: " + t); }

        // Dark Coffin charge controller.
        try { BlackCoffinChargeController.register(); } catch (Throwable t) { System.out.println("[BlackCoffinChargeController] Registration skipped: " + t); }
        // Hex-aware JRMC tech charge controller.
        try { HexJrmcTechChargeController.register(); } catch (Throwable t) { System.out.println("[HexJrmcTechChargeController] Registration skipped: " + t); }

        // Grapple Rope client input.
        try { GrappleInputController.register(); } catch (Throwable t) { System.out.println("[GrappleInputController] Registration skipped: " + t); }

        // HUD overlays on the Forge event bus.
        try { MinecraftForge.EVENT_BUS.register(new BlackCoffinChargeHud()); } catch (Throwable t) { System.out.println("[BlackCoffinChargeHud] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new BlackCoffinCooldownOverlay()); } catch (Throwable t) { System.out.println("[BlackCoffinCooldownOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new DragonFistCooldownOverlay()); } catch (Throwable t) { System.out.println("[DragonFistCooldownOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new GrappleCooldownOverlay()); } catch (Throwable t) { System.out.println("[GrappleCooldownOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new HakiSlashCooldownOverlay()); } catch (Throwable t) { System.out.println("[HakiSlashCooldownOverlay] Registration skipped: " + t); }
        try { HakiFinisherWindowOverlay.register(); } catch (Throwable t) { System.out.println("[HakiFinisherWindowOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new DragonWishBuffHudOverlay()); } catch (Throwable t) { System.out.println("[DragonWishBuffHudOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new LegacyTotemBuffHudOverlay()); } catch (Throwable t) { System.out.println("[LegacyTotemBuffHudOverlay] Registration skipped: " + t); }
        // Haki mastery EXP HUD + sword-skill charge HUD.
        try { MinecraftForge.EVENT_BUS.register(new HakiMasteryExpOverlay()); } catch (Throwable t) { System.out.println("[HakiMasteryExpOverlay] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new SwordSkillChargeOverlay()); } catch (Throwable t) { System.out.println("[SwordSkillChargeOverlay] Registration skipped: " + t); }
        // Client-side Trichiliocosm weapon orbit renderer.
        try { MinecraftForge.EVENT_BUS.register(new TrichiliocosmWeaponOrbitRenderer()); } catch (Throwable t) { System.out.println("[TrichiliocosmWeaponOrbitRenderer] Registration skipped: " + t); }
        // Client-side Asura weapon renderer.
        try { MinecraftForge.EVENT_BUS.register(new AsuraWeaponRenderer()); } catch (Throwable t) { System.out.println("[AsuraWeaponRenderer] Registration skipped: " + t); }
        try { MinecraftForge.EVENT_BUS.register(new DreamResonanceHudOverlay()); } catch (Throwable t) { System.out.println("[DreamResonanceHudOverlay] Registration skipped: " + t); }
        // Inventory slot overlay.
        HexSlotOverlay.register();
        // Custom inventory "Sort" button.
        try { MinecraftForge.EVENT_BUS.register(new InventorySortButtonClient()); } catch (Throwable t) { System.out.println("[InventorySortButton] Registration skipped: " + t); }
        // Gem upgrade crafting overlay.
        try { MinecraftForge.EVENT_BUS.register(new GemUpgradeCraftingOverlay()); } catch (Throwable t) { System.out.println("[GemUpgradeCraftingOverlay] Registration skipped: " + t); }

        // Cursed Blade reach client hooks
        MinecraftForge.EVENT_BUS.register(new CursedBladeReachClient());

        // Hex Lights HUD
        MinecraftForge.EVENT_BUS.register(new HexLightHudOverlay());

        // Hex Chaotic Number client FX
        MinecraftForge.EVENT_BUS.register(new HexChaoticHudOverlay());

        // Void Orb HUD
        MinecraftForge.EVENT_BUS.register(new VoidOrbHudOverlay());

        // Darkfire Pill HUD
        MinecraftForge.EVENT_BUS.register(new DarkfirePillHudOverlay());

        // Swirly Event Orb HUD
        MinecraftForge.EVENT_BUS.register(new SwirlyOrbHudOverlay());

        // Cursed Diamond Food / Perfect Core HUD
        MinecraftForge.EVENT_BUS.register(new PerfectCoreHudOverlay());

        // Fire Pill HUD
        MinecraftForge.EVENT_BUS.register(new FirePillHudOverlay());

        // Shadow Fire / Black Fire client FX (optional)
        try {
            ShadowBurnClientFX fx = new ShadowBurnClientFX();
            MinecraftForge.EVENT_BUS.register(new ShadowFireStitch());
            MinecraftForge.EVENT_BUS.register(fx);
            FMLCommonHandler.instance().bus().register(fx);
        } catch (Throwable ignored) {
        }

        // Fractured universum client hooks.
        FracturedClientBootstrap.init();

        // Entity renderers
        RenderingRegistry.registerEntityRenderingHandler(EntityHexBlast.class, new RenderHexBlast());
        RenderingRegistry.registerEntityRenderingHandler(EntityHexDragon.class, new RenderHexDragon());
        RenderingRegistry.registerEntityRenderingHandler(EntityHakiSlashWave.class, new RenderHakiSlashWave());
        RenderingRegistry.registerEntityRenderingHandler(EntityDreamFracturePotion.class, new RenderSnowball(ExampleMod.DREAM_FRACTURE_POTION));
    }
}
