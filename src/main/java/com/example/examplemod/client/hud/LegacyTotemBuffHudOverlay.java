/*
 * Keeps the client's copy of a timed all-stats buff in the local player's entity NBT and draws it
 * as a card next to an icon on the status shelf. syncBuff writes the profile, remaining and
 * maximum ticks, the amount and a wall-clock stamp, then marks one totem stack as empowered or
 * clears it. remainingTicks recomputes the countdown from that stamp on every read and removes the
 * keys once it reaches zero, so hasActiveBuff and onHud count down without a tick handler of their
 * own. onHud draws only after the hotbar element and takes its y position from
 * JrmStatusShelfBridge. syncBuff and hasActiveBuff swallow any throwable; hasActiveBuff then
 * reports no buff.
 */
package com.example.examplemod.client.hud;

import com.example.examplemod.client.fxrender.HexFxTextureHelper;
import com.example.examplemod.item.ItemLegacyTotem;
import com.example.examplemod.item.LegacyFoodItems;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.opengl.GL11;

/** Draws the active totem stat-buff timer on the status shelf. */
@SideOnly(Side.CLIENT)
public final class LegacyTotemBuffHudOverlay {

    private static final ResourceLocation ICON = new ResourceLocation(
            "hexcolortext", "textures/gui/hud/legacy_totem_buff_icon.png");

    /**
     * Keys in the player's entity data; the stamp holds the clientTick value at the moment of the
     * last sync.
     */
    private static final String KEY_PROFILE = "hexLegacyTotemBuffProfile";
    private static final String KEY_TIME = "hexLegacyTotemBuffTime";
    private static final String KEY_MAX_TIME = "hexLegacyTotemBuffMaxTime";
    private static final String KEY_AMOUNT = "hexLegacyTotemBuffAmount";
    private static final String KEY_STAMP = "hexLegacyTotemBuffStamp";

    /** Stores the synced buff state on the local player and updates the held totem's look. */
    public static void syncBuff(int profile, int remainingTicks, int maxTicks, int amount) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) {
                return;
            }
            NBTTagCompound tag = HexUnifiedNBT.entityData(mc.field_71439_g);
            if (tag == null) {
                return;
            }

            // The maximum is at least 1, and the remaining time is clamped to 0..maximum: 500
            // remaining with a maximum of 400 is stored as 400.
            int remaining = Math.max(0, remainingTicks);
            int maximum = Math.max(1, maxTicks);
            if (remaining > maximum) {
                remaining = maximum;
            }
            // Zero remaining time or a non-positive amount is treated as the buff ending, so the
            // keys are removed and the totem's look is reset.
            if (remaining <= 0 || amount <= 0) {
                clear(tag);
                updateLocalTotemTexture(0, 0, true);
                return;
            }

            tag.func_74768_a(KEY_PROFILE, Math.max(0, profile));
            tag.func_74768_a(KEY_TIME, remaining);
            tag.func_74768_a(KEY_MAX_TIME, maximum);
            tag.func_74768_a(KEY_AMOUNT, Math.max(0, amount));
            // The stamp lets later reads subtract the time that has passed since this sync.
            tag.func_74772_a(KEY_STAMP, clientTick());
            updateLocalTotemTexture(profile, remaining, false);
        } catch (Throwable ignored) {
            // HUD/status data is cosmetic.
        }
    }

    /** Whether the local player currently has a live buff with a non-zero amount. */
    public static boolean hasActiveBuff() {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) {
                return false;
            }
            NBTTagCompound tag = HexUnifiedNBT.entityData(mc.field_71439_g);
            // Reading remainingTicks may remove expired keys as a side effect.
            return remainingTicks(tag) > 0L && safeInt(tag, KEY_AMOUNT) > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @SubscribeEvent
    public void onHud(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.HOTBAR) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71462_r != null) {
            return;
        }
        NBTTagCompound tag = HexUnifiedNBT.entityData(mc.field_71439_g);
        long remaining = remainingTicks(tag);
        int amount = Math.max(0, safeInt(tag, KEY_AMOUNT));
        if (remaining <= 0L || amount <= 0) {
            return;
        }

        int profile = Math.max(0, safeInt(tag, KEY_PROFILE));
        int maximum = Math.max(1, safeInt(tag, KEY_MAX_TIME));
        ScaledResolution sr = new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d);
        // The icon sits 25 px from the right edge, and the card extends to its left.
        int iconX = sr.func_78326_a() - 25;
        int y = JrmStatusShelfBridge.getLegacyTotemY(mc);
        int color = profileColor(profile);

        // Saves all attributes and the matrix so the finally block restores them even if drawing
        // throws.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            drawBuffCard(mc, iconX, y, color, remaining, maximum, amount);
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    private static void drawShelfIcon(Minecraft mc, int x, int y, int rgb) {
        long tick = clientTick();
        // Alpha pulses between 64 and 106 with a period of about 31 ticks; the four one-pixel
        // edges frame an 18×18 square around the 16×16 icon inset by 1.
        int pulse = 0x40 + (int) (0x2A * (0.5 + 0.5 * Math.sin(tick * 0.2D)));
        Gui.func_73734_a(x + 1, y, x + 17, y + 1, withAlpha(rgb, pulse));
        Gui.func_73734_a(x + 1, y + 17, x + 17, y + 18, withAlpha(rgb, pulse));
        Gui.func_73734_a(x, y + 1, x + 1, y + 17, withAlpha(rgb, pulse));
        Gui.func_73734_a(x + 17, y + 1, x + 18, y + 17, withAlpha(rgb, pulse));
        Gui.func_73734_a(x + 1, y + 1, x + 17, y + 17, 0x62000000);

        HexFxTextureHelper.drawHudTexture(ICON, x + 1, y + 1, 16, 16, 1.0F, 0xFFFFFF);
    }

    private static void drawBuffCard(Minecraft mc, int iconX, int y, int rgb, long remaining,
                                     int maximum, int amount) {
        int panelWidth = 104;
        int panelHeight = 21;
        // The panel starts 107 px left of the icon, and its background runs to iconX + 18, so it
        // also backs the icon.
        int panelX = iconX - panelWidth - 3;
        int panelY = y - 1;
        long tick = clientTick();
        // Alpha pulses between 78 and 112 for the border.
        int pulse = 0x4E + (int) (0x22 * (0.5 + 0.5 * Math.sin(tick * 0.2D)));

        Gui.func_73734_a(panelX, panelY, iconX + 18, panelY + panelHeight, 0xA8000000);
        Gui.func_73734_a(panelX, panelY, iconX + 18, panelY + 1, withAlpha(rgb, pulse));
        Gui.func_73734_a(panelX, panelY + panelHeight - 1, iconX + 18, panelY + panelHeight, withAlpha(rgb, pulse));
        Gui.func_73734_a(panelX, panelY + 1, panelX + 1, panelY + panelHeight - 1, withAlpha(rgb, pulse));
        Gui.func_73734_a(iconX + 17, panelY + 1, iconX + 18, panelY + panelHeight - 1, withAlpha(rgb, pulse));

        drawShelfIcon(mc, iconX, y, rgb);

        String title = "Totem Buff";
        String bonus = "+" + compact(amount) + " All Stats";
        String time = formatTime(remaining);
        int textX = panelX + 4;
        mc.field_71466_p.func_78261_a(title, textX, panelY + 2, 0xFFFFFFFF);
        mc.field_71466_p.func_78261_a(bonus, textX, panelY + 11, 0xFFD8F6FF);
        int timerColor = timerColor(remaining);
        int tw = mc.field_71466_p.func_78256_a(time);
        // Right-aligns the timer 4 px left of the icon.
        mc.field_71466_p.func_78261_a(time, iconX - 4 - tw, panelY + 2, timerColor);

        // The bar runs from iconX − 105 to iconX − 3, 102 px wide, so 300 of 600 ticks remaining
        // fills 51 px.
        int barLeft = panelX + 2;
        int barRight = iconX - 3;
        int barWidth = Math.max(1, barRight - barLeft);
        double ratio = Math.max(0.0D, Math.min(1.0D, remaining / (double) Math.max(1, maximum)));
        int filled = (int) Math.round(barWidth * ratio);
        Gui.func_73734_a(barLeft, panelY + panelHeight - 3, barRight, panelY + panelHeight - 2, 0x66000000);
        if (filled > 0) {
            Gui.func_73734_a(barLeft, panelY + panelHeight - 3, barLeft + filled, panelY + panelHeight - 2, withAlpha(rgb, 0xDC));
        }
    }

    private static int timerColor(long remainingTicks) {
        // Seconds are rounded up, so 101 ticks count as 6 s and show amber; at 5 s or less the
        // colour alternates every 5 ticks.
        int seconds = Math.max(0, (int) Math.ceil(remainingTicks / 20.0D));
        if (seconds <= 5) {
            return (clientTick() / 5L & 1L) == 0L ? 0xFFFF5555 : 0xFFFFFFFF;
        }
        if (seconds <= 10) {
            return 0xFFFFAA00;
        }
        return 0xFFFFFFAA;
    }

    private static long remainingTicks(NBTTagCompound tag) {
        if (tag == null) {
            return 0L;
        }
        int stored = safeInt(tag, KEY_TIME);
        long stamp = safeLong(tag, KEY_STAMP);
        // Missing keys read as 0, which means no buff.
        if (stored <= 0 || stamp <= 0L) {
            return 0L;
        }
        // Negative elapsed time is treated as 0; stored 400 with stamp 1000 read at tick 1100
        // gives 300.
        long remaining = stored - Math.max(0L, clientTick() - stamp);
        if (remaining <= 0L) {
            clear(tag);
            return 0L;
        }
        return remaining;
    }

    /**
     * The held slot is tried first; otherwise the first totem in array order is changed, and only
     * one stack is ever touched.
     */
    private static void updateLocalTotemTexture(int profile, int remainingTicks, boolean clear) {
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null || mc.field_71439_g.field_71071_by == null
                    || LegacyFoodItems.TOTEM_OF_UNDYING == null) {
                return;
            }
            ItemStack[] inventory = mc.field_71439_g.field_71071_by.field_70462_a;
            if (inventory == null) {
                return;
            }
            int heldSlot = mc.field_71439_g.field_71071_by.field_70461_c;
            if (heldSlot >= 0 && heldSlot < inventory.length) {
                ItemStack held = inventory[heldSlot];
                if (held != null && held.func_77973_b() == LegacyFoodItems.TOTEM_OF_UNDYING) {
                    if (clear) ItemLegacyTotem.clearEmpowered(held);
                    else ItemLegacyTotem.markEmpowered(held, profile, Math.max(1, remainingTicks));
                    return;
                }
            }
            for (int i = 0; i < inventory.length; i++) {
                ItemStack stack = inventory[i];
                if (stack != null && stack.func_77973_b() == LegacyFoodItems.TOTEM_OF_UNDYING) {
                    if (clear) ItemLegacyTotem.clearEmpowered(stack);
                    else ItemLegacyTotem.markEmpowered(stack, profile, Math.max(1, remainingTicks));
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void clear(NBTTagCompound tag) {
        if (tag == null) {
            return;
        }
        tag.func_82580_o(KEY_PROFILE);
        tag.func_82580_o(KEY_TIME);
        tag.func_82580_o(KEY_MAX_TIME);
        tag.func_82580_o(KEY_AMOUNT);
        tag.func_82580_o(KEY_STAMP);
    }

    /**
     * Profiles above 5 share the default colour; onHud clamps negative profiles to 0 before
     * calling this.
     */
    private static int profileColor(int profile) {
        switch (profile) {
            case 0: return 0xFFD35A;
            case 1: return 0x72FF91;
            case 2: return 0x65DFFF;
            case 3: return 0xFF78CE;
            case 4: return 0xB77CFF;
            case 5: return 0xE8F4FF;
            default: return 0xFFF27A;
        }
    }

    private static long clientTick() {
        // One unit is 50 ms, matching the 20 per second used by formatTime and timerColor, and it
        // advances with wall-clock time regardless of game ticks.
        return System.currentTimeMillis() / 50L;
    }

    private static String formatTime(long ticks) {
        // Rounds up to whole seconds with a minimum of 1: 1 tick gives "1s" and 1300 ticks gives
        // "1:05".
        int total = Math.max(1, (int) Math.ceil(ticks / 20.0D));
        int seconds = total % 60;
        int minutes = total / 60;
        if (minutes > 0) {
            return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        }
        return total + "s";
    }

    private static String compact(int value) {
        // Truncates rather than rounds, so 1,999 gives "1k" and 2,500,000 gives "2m"; values below
        // 1,000, negatives included, print in full.
        if (value >= 1_000_000_000) {
            return (value / 1_000_000_000) + "b";
        }
        if (value >= 1_000_000) {
            return (value / 1_000_000) + "m";
        }
        if (value >= 1_000) {
            return (value / 1_000) + "k";
        }
        return String.valueOf(value);
    }

    /**
     * A null tag or any throwable while reading yields 0, which callers treat as absent.
     */
    private static int safeInt(NBTTagCompound tag, String key) {
        try {
            return tag == null ? 0 : tag.func_74762_e(key);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static long safeLong(NBTTagCompound tag, String key) {
        try {
            return tag == null ? 0L : tag.func_74763_f(key);
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static int withAlpha(int rgb, int alpha) {
        // Same clamp-and-merge as the other overlay: alpha 300 becomes 255.
        int a = alpha < 0 ? 0 : alpha > 255 ? 255 : alpha;
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
