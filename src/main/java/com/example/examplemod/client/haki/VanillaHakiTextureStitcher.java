/*
 * On every pre-stitch of the items atlas, empties ICONS and registers one sprite per name from
 * iconNames under the hexcolortext domain, so lookups see the icons of the current atlas.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.client.event.TextureStitchEvent;

/** Registers the coated weapon icons on the items atlas when it is stitched. */
@SideOnly(Side.CLIENT)
public final class VanillaHakiTextureStitcher {
    /**
     * Texture type 1 is the items atlas; stitches of any other type are ignored.
     */
    private static final int ITEMS_ATLAS = 1;

    @SubscribeEvent
    public void onTextureStitch(TextureStitchEvent.Pre event) {
        if (event == null || event.map == null || event.map.func_130086_a() != ITEMS_ATLAS) return;
        VanillaHakiTextureBank.ICONS.clear();
        for (String name : VanillaHakiTextureBank.iconNames()) {
            VanillaHakiTextureBank.ICONS.put(name, event.map.func_94245_a("hexcolortext:" + name));
        }
    }
}
