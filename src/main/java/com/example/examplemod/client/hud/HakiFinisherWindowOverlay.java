/*
 * Shows a client-side timing bar for a finisher window opened by server data, and sends at most
 * one right-click report per window back to the server. sync opens or closes the window and resets
 * the static fields. onClientTick advances age at the end of each client tick, detects a fresh
 * right-button press after a release, sends a PacketHakiFinisherInput carrying the nonce, and
 * closes the window a few ticks after it runs out. onHud draws from the same static fields, so
 * only one window can exist at a time, and register must run before either handler receives
 * events.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiFinisherInput;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Haki finisher timing HUD. Press RMB while the marker is inside the perfect zone.
 */
@SideOnly(Side.CLIENT)
public final class HakiFinisherWindowOverlay {

    private static final int BAR_WIDTH = 154;
    private static final int BAR_HEIGHT = 8;
    /**
     * Guards register so that repeated calls do not subscribe a second instance to the buses.
     */
    private static boolean registered;
    private static boolean active;
    /**
     * Identifies the current window: it is echoed in the input packet and compared when a close
     * message arrives.
     */
    private static int nonce;
    /**
     * Ticks since sync opened the window; it drives both the marker position and the timeout.
     */
    private static int age;
    private static int totalTicks;
    private static int perfectStart;
    private static int perfectEnd;
    private static int style;
    private static String techniqueName = "";
    /**
     * Becomes true once the button has been seen up during this window; until then no press can
     * count.
     */
    private static boolean releaseObserved;
    /**
     * The button state from the previous tick, used to detect a press edge instead of a held
     * button.
     */
    private static boolean lastRightDown;
    /**
     * Limits each window to one packet.
     */
    private static boolean sent;

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        HakiFinisherWindowOverlay overlay = new HakiFinisherWindowOverlay();
        MinecraftForge.EVENT_BUS.register(overlay);
        FMLCommonHandler.instance().bus().register(overlay);
    }

    public static boolean isCapturingInput() {
        return active;
    }

    public static void sync(boolean open, int newNonce, int total, int perfectFrom, int perfectTo,
                            int newStyle, String name) {
        // A close with nonce 0 closes any window; otherwise only a matching nonce does, so a late
        // close for an older window cannot end a newer one.
        if (!open) {
            if (newNonce == 0 || nonce == newNonce) {
                clear();
            }
            return;
        }
        active = true;
        nonce = newNonce;
        age = 0;
        // total is at least 1 so later divisions are safe, and the zone is clamped into
        // 0..totalTicks with its end not before its start: total 40, from -5, to 60 gives 0..40.
        totalTicks = Math.max(1, total);
        perfectStart = Math.max(0, Math.min(totalTicks, perfectFrom));
        perfectEnd = Math.max(perfectStart, Math.min(totalTicks, perfectTo));
        // Keeps style in 0..7, the range accentColor distinguishes.
        style = Math.max(0, Math.min(7, newStyle));
        techniqueName = name == null ? "" : name;
        boolean rightDown = isRightDown();
        // A button already held when the window opens must be released before a click counts.
        releaseObserved = !rightDown;
        lastRightDown = rightDown;
        sent = false;
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        // If any of these client references is null, the window is dropped even when it is already
        // inactive.
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null) {
            clear();
            return;
        }
        if (!active) {
            return;
        }
        age++;
        boolean rightDown = isRightDown();
        if (!rightDown) {
            releaseObserved = true;
        }
        // A press counts only on the tick the button goes from up to down, after a release was
        // observed, before anything was sent, and while field_71462_r is null, which onHud also
        // requires before drawing.
        if (!sent && releaseObserved && rightDown && !lastRightDown
                && mc.field_71462_r == null && HexFracNet.CHANNEL != null) {
            sent = true;
            HexFracNet.CHANNEL.sendToServer(new PacketHakiFinisherInput(nonce));
        }
        lastRightDown = rightDown;
        // The window outlives its length by 3 ticks: with totalTicks 40 it closes when age reaches
        // 44, with the marker held at the end because progress is clamped to 1.
        if (age > totalTicks + 3) {
            clear();
        }
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR || !active) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71462_r != null) {
            return;
        }
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // Centres the bar horizontally and places it 76 scaled pixels above the bottom edge.
        int x = sr.func_78326_a() / 2 - BAR_WIDTH / 2;
        int y = sr.func_78328_b() - 76;
        // Converts ticks to pixels: totalTicks 40 and age 10 give 0.25 × 154 = 38.5, rounded to 39
        // px; a zone of 20..30 maps to 77..116.
        float progress = Math.max(0F, Math.min(1F, age / (float) Math.max(1, totalTicks)));
        int markerX = x + Math.round(progress * BAR_WIDTH);
        int perfectX0 = x + Math.round(perfectStart / (float) totalTicks * BAR_WIDTH);
        int perfectX1 = x + Math.round(perfectEnd / (float) totalTicks * BAR_WIDTH);
        int accent = accentColor(style);
        // Both ends of the zone are inclusive and are compared in ticks, not pixels.
        boolean inPerfect = age >= perfectStart && age <= perfectEnd;
        // Saves the blend and enable state so the finally block can restore it even if drawing
        // throws.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);
        try {
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            Gui.func_73734_a(x - 3, y - 3, x + BAR_WIDTH + 3, y + BAR_HEIGHT + 3, 0xB8000000);
            Gui.func_73734_a(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xCC171717);
            // The extra pixel on the right edge keeps a zone whose start equals its end visible as
            // a one-pixel band.
            Gui.func_73734_a(perfectX0, y, perfectX1 + 1, y + BAR_HEIGHT, withAlpha(accent, 210));
            Gui.func_73734_a(x, y + BAR_HEIGHT - 2, markerX, y + BAR_HEIGHT, withAlpha(accent, 0xA0));
            Gui.func_73734_a(markerX - 1, y - 2, markerX + 2, y + BAR_HEIGHT + 2,
                    inPerfect ? 0xFFFFFFFF : 0xFFE6E6E6);
            String title = "FINAL SLASH  \u2022  "
                    + (techniqueName.length() == 0 ? "MASTERED TECHNIQUE" : techniqueName);
            int titleColor = inPerfect ? 0xFFFFF2A8 : 0xFFF1F1F1;
            mc.field_71466_p.func_78261_a(title, sr.func_78326_a() / 2
                    - mc.field_71466_p.func_78256_a(title) / 2, y - 14, titleColor);
            String prompt;
            // The prompt is chosen in priority order: release first, then committed, then zone
            // feedback.
            if (!releaseObserved) {
                prompt = "Release RMB";
            } else if (sent) {
                prompt = "Final slash committed";
            } else {
                prompt = inPerfect ? "RIGHT CLICK \u2014 PERFECT" : "Right click inside the window";
            }
            mc.field_71466_p.func_78261_a(prompt, sr.func_78326_a() / 2
                    - mc.field_71466_p.func_78256_a(prompt) / 2, y + BAR_HEIGHT + 7,
                    inPerfect ? 0xFFFFD96A : 0xFFD7D7D7);
        } finally {
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glPopAttrib();
        }
    }

    /**
     * Any throwable from the mouse query is read as the button being up.
     */
    private static boolean isRightDown() {
        try {
            return Mouse.isButtonDown(1);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * style is left as it is; sync always rewrites it before active becomes true again.
     */
    private static void clear() {
        active = false;
        nonce = 0;
        age = 0;
        totalTicks = 0;
        perfectStart = 0;
        perfectEnd = 0;
        techniqueName = "";
        releaseObserved = false;
        lastRightDown = false;
        sent = false;
    }

    private static int accentColor(int s) {
        switch (s) {
            case 1: return 0x4CC9FF;
            case 2: return 0x43E879;
            case 3: return 0x77E63D;
            case 4: return 0xFFB52E;
            case 5: return 0x8D72FF;
            case 6: return 0xCFCFE8;
            case 7: return 0xB54CFF;
            default: return 0x7AB8FF;
        }
    }

    private static int withAlpha(int rgb, int alpha) {
        // Clamps alpha to 0..255 and keeps only the low 24 bits of rgb: withAlpha(0x4CC9FF, 210)
        // gives 0xD24CC9FF.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0xFFFFFF);
    }
}
