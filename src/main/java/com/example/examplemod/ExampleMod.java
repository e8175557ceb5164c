/*
 * Mod entry point. preInit creates and registers the gem icon item, the hex dragon entity and the
 * totem item. init then hands off to whichever proxy FML injected, so registration is finished
 * before the proxy's handlers start.
 */
package com.example.examplemod;

import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.item.ItemGemIcons;
import com.example.examplemod.item.ItemLegacyTotem;
import com.example.examplemod.item.LegacyFoodItems;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.EntityRegistry;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;

@Mod(modid = ExampleMod.MODID, name = "HexColorText", version = "1.0")
public class ExampleMod {
    public static final String MODID = "hexcolortext";

    /**
     * FML fills this field with ClientProxy on the client and CommonProxy on a dedicated server.
     * The field is typed CommonProxy, so ClientProxy has to be one.
     */
    @SidedProxy(clientSide = "com.example.examplemod.client.ClientProxy", serverSide = "com.example.examplemod.CommonProxy")
    public static CommonProxy proxy;

    public static Item GEM_ICONS;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // The same item instance is shared by both static fields, so either reference sees the
        // registered item.
        GEM_ICONS = CommonProxy.HEX_GEM_ICONS = new ItemGemIcons();
        GameRegistry.registerItem(GEM_ICONS, "gem_icons");
        // Mod-local entity id 0, tracked within 128 blocks, updated every tick, with velocity
        // updates sent.
        EntityRegistry.registerModEntity(EntityHexDragon.class, "hex_dragon", 0, this, 128, 1, true);
        LegacyFoodItems.TOTEM_OF_UNDYING = new ItemLegacyTotem();
        GameRegistry.registerItem(LegacyFoodItems.TOTEM_OF_UNDYING, "totem_of_undying");
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Runs after preInit, so the items and entity above already exist when the proxy registers
        // its handlers.
        proxy.init();
    }
}
