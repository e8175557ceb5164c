/*
 * Checks the client side of the totem buff sync. A synced buff shows its on-screen card, marks the
 * held totem's runtime NBT with its profile, clamps remaining time to the maximum, and counts down
 * in real time. It ends on a zero amount or when the time runs out. holdingTotem boots a host,
 * puts the registered totem in the selected hotbar slot and ticks once, so each test starts with
 * the totem in hand.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.client.hud.LegacyTotemBuffHudOverlay;
import com.example.examplemod.item.LegacyFoodItems;
import com.example.examplemod.network.PacketLegacyTotemBuffSync;

import host.Host;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.Test;

public class LegacyTotemBuffTest {
    private static NBTTagCompound heldRuntime(Host host) {
        NBTTagCompound tag = host.clientPlayer.func_70694_bm().func_77978_p();
        // A stack with no tag yields an empty compound, so the flag reads false and the profile 0
        // instead of failing.
        return tag == null ? new NBTTagCompound() : tag.func_74775_l("HexColorText").func_74775_l("Runtime");
    }

    private static boolean drawn(Host host, String text) {
        host.mc.renderFrame(0, 0);
        return FontRenderer.drawnThisFrame().contains(text);
    }

    private static Host holdingTotem() throws Exception {
        Host host = Host.boot();
        Item totem = (Item) Item.field_150901_e.func_82594_a("hexcolortext:totem_of_undying");
        assertTrue(totem == LegacyFoodItems.TOTEM_OF_UNDYING);
        host.player.field_71071_by.field_70462_a[host.player.field_71071_by.field_70461_c] = new ItemStack(totem);
        host.tick(1);
        return host;
    }

    @Test
    public void buffSyncShowsTheCardAndMarksTheHeldTotem() throws Exception {
        Host host = holdingTotem();
        // Arguments as this file uses them: profile 2, remaining 300, maximum 600 and amount 1500,
        // which the card shows as +1k.
        PacketLegacyTotemBuffSync.send(host.player, 2, 300, 600, 1500);
        host.tick(2);
        assertTrue(LegacyTotemBuffHudOverlay.hasActiveBuff());
        assertTrue(drawn(host, "+1k All Stats"));
        assertTrue(heldRuntime(host).func_74767_n("HexLegacyTotemEmpowered"));
        assertEquals(2, heldRuntime(host).func_74762_e("HexLegacyTotemProfile"));
    }

    @Test
    public void remainingIsClampedZeroClearsAndTheTimerCountsDown() throws Exception {
        Host host = holdingTotem();
        PacketLegacyTotemBuffSync.send(host.player, 1, 900, 100, 20);
        host.tick(2);
        // 900 is cut to the maximum of 100 ticks, which is 5 s; after 1.1 s, or 22 ticks of 50 ms,
        // 78 ticks remain and the card reads 4s.
        assertTrue("remaining is clamped to the maximum", drawn(host, "5s"));
        Thread.sleep(1100L);
        assertTrue("the timer counts down by client ticks of 50 ms", drawn(host, "4s"));

        PacketLegacyTotemBuffSync.send(host.player, 1, 900, 100, 0);
        host.tick(2);
        assertFalse("a zero amount ends the buff", LegacyTotemBuffHudOverlay.hasActiveBuff());
        assertFalse(drawn(host, "Totem Buff"));
        assertFalse(heldRuntime(host).func_74767_n("HexLegacyTotemEmpowered"));

        PacketLegacyTotemBuffSync.send(host.player, 0, 4, 100, 10);
        host.tick(2);
        assertTrue(LegacyTotemBuffHudOverlay.hasActiveBuff());
        // 4 ticks last 200 ms, so after 250 ms the buff is gone.
        Thread.sleep(250L);
        assertFalse("the buff runs out", LegacyTotemBuffHudOverlay.hasActiveBuff());
    }
}
