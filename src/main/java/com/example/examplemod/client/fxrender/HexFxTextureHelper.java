package com.example.examplemod.client.fxrender;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

/** Texture drawing shared by the HUD and FX renderers. */
@SideOnly(Side.CLIENT)
public final class HexFxTextureHelper {

    private HexFxTextureHelper() {}

    /** Draws the whole texture stretched over (x, y, w, h) in screen space, tinted rgb at alpha. */
    public static void drawHudTexture(ResourceLocation tex, int x, int y, int w, int h, float alpha, int rgb) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || tex == null || w <= 0 || h <= 0) return;
        mc.func_110434_K().func_110577_a(tex);
        GL11.glColor4f(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, alpha);
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(x, y + h, 0.0D, 0.0D, 1.0D);
        t.func_78374_a(x + w, y + h, 0.0D, 1.0D, 1.0D);
        t.func_78374_a(x + w, y, 0.0D, 1.0D, 0.0D);
        t.func_78374_a(x, y, 0.0D, 0.0D, 0.0D);
        t.func_78381_a();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
