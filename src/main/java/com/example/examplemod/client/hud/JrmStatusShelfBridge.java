package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScaledResolution;

/** Places the mod's HUD cards on the JRMCore status shelf. */
@SideOnly(Side.CLIENT)
public final class JrmStatusShelfBridge {

    private JrmStatusShelfBridge() {}

    /**
     * The legacy totem card's y. Without JRMCore's status shelf the card keeps a fixed place
     * on the bottom row, right of the hotbar.
     */
    public static int getLegacyTotemY(Minecraft mc) {
        return new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d).func_78328_b() - 22;
    }
}
