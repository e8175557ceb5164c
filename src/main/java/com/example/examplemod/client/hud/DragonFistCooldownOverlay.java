/*
 * Keeps the last synced cooldown along with the world time it arrived at, and counts it down
 * locally from the world clock, so no per-tick update is needed. After the hotbar is drawn, while
 * ticks remain and no screen is open, it draws a label with the seconds left above a bar that
 * shrinks from full width.
 */
package com.example.examplemod.client.hud;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

/** Keeps the synced Dragon Fist cooldown and draws it above the hotbar while it lasts. */
@SideOnly(Side.CLIENT)
public final class DragonFistCooldownOverlay {
    private static final int BAR_WIDTH = 120;
    private static String method = "";
    private static int remaining;
    private static int max = 1;
    private static long stamp;

    public static void sync(String newMethod, int remainingTicks, int maxTicks) {
        method = newMethod == null ? "" : newMethod;
        // Max is at least 1 so the fill ratio never divides by zero; remaining is clamped into
        // 0..max.
        max = Math.max(1, maxTicks);
        remaining = Math.max(0, Math.min(max, remainingTicks));
        stamp = clientTime();
    }

    /** Ticks left on the client, counted down from the last sync. */
    private static int remainingTicks() {
        // The ticks elapsed since the sync never count as negative. For example, 100 synced at
        // world time 1000 leaves 70 at time 1030.
        long left = remaining - Math.max(0L, clientTime() - stamp);
        return left > 0L ? (int) left : 0;
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71462_r != null) return;
        int left = remainingTicks();
        if (left <= 0) return;
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        int x = sr.func_78326_a() / 2 - BAR_WIDTH / 2;
        int y = sr.func_78328_b() - 62;
        String name = method.length() == 0 ? "" : Character.toUpperCase(method.charAt(0)) + method.substring(1);
        // At 20 ticks a second, 70 ticks shows as 3.5s.
        String text = "Dragon Fist " + name + ": " + String.format(Locale.ROOT, "%.1fs", left / 20.0D);
        mc.field_71466_p.func_78261_a(text, x, y - 10, 0xFFFFAA33);
        // The fill follows left / max: 70 of 100 fills 84 of the 120 pixels.
        int filled = (int) Math.round(BAR_WIDTH * (left / (double) max));
        Gui.func_73734_a(x, y, x + BAR_WIDTH, y + 3, 0x88000000);
        if (filled > 0) Gui.func_73734_a(x, y, x + filled, y + 3, 0xFFFF7A1A);
    }

    private static long clientTime() {
        Minecraft mc = Minecraft.func_71410_x();
        // With no world the time is 0.
        return mc == null || mc.field_71441_e == null ? 0L : mc.field_71441_e.func_82737_E();
    }
}
