/*
 * Checks the NPC hair profile flow. The CustomNPCs display screen's Copy My Hair and Clear Hair
 * buttons send the player's hair to the server NPC, which syncs it to clients. The server accepts
 * an apply packet only from an op or creative player within 64 blocks, and only for a CustomNPCs
 * entity. Profiles are normalised on creation, and base hair setup and the display NBT round trip
 * are also checked. spawnNpc places an NPC two blocks along x from the player in the server world.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexNpcHairApply;
import com.example.examplemod.npc.hair.HexNpcHairData;
import com.example.examplemod.util.HexUnifiedNBT;

import host.Host;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;
import noppes.npcs.DBCDisplay;
import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import org.junit.Test;
import org.lwjgl.input.Mouse;

public class NpcHairTest {

    private static EntityCustomNpc spawnNpc(Host host) {
        EntityCustomNpc npc = new EntityCustomNpc(host.world);
        npc.func_70107_b(host.player.field_70165_t + 2.0D, host.player.field_70163_u, host.player.field_70161_v);
        host.world.func_72838_d(npc);
        return npc;
    }

    private static NBTTagCompound tag(String json) throws Exception {
        return (NBTTagCompound) JsonToNBT.func_150315_a(json);
    }

    /** Clicks the open screen's button with that label, as the mouse would. */
    private static void clickButton(Host host, String label) throws Exception {
        // The button list is protected, so it is read from GuiScreen by reflection.
        GuiScreen screen = host.mc.field_71462_r;
        Field list = GuiScreen.class.getDeclaredField("field_146292_n");
        list.setAccessible(true);
        for (Object o : (List) list.get(screen)) {
            GuiButton b = (GuiButton) o;
            if (!label.equals(b.field_146126_j)) continue;
            // Aims five pixels inside the button's top-left corner, then scales GUI units to
            // display pixels and flips y, since the mouse counts y from the bottom: at scale 2 on
            // a 240-high screen, y 45 becomes (240 - 45 - 1) * 2 = 388.
            int x = b.field_146128_h + 5, y = b.field_146129_i + 5;
            Mouse.setButton(0, true, x * host.mc.field_71443_c / screen.field_146294_l,
                    (screen.field_146295_m - y - 1) * host.mc.field_71440_d / screen.field_146295_m);
            // Handles the pressed state as one mouse event, then releases the button so later
            // input starts clean.
            screen.func_146274_d();
            Mouse.setButton(0, false, 0, 0);
            return;
        }
        // Reached only when no button has exactly that label.
        throw new AssertionError("no button " + label);
    }

    @Test
    public void copyButtonSendsThePlayersHairToTheNpcAndItsClientsAndClearRemovesIt() throws Exception {
        Host host = Host.boot();
        EntityCustomNpc npc = spawnNpc(host);
        Entity clientNpc = host.mirror(npc);
        // The hair is set in the client player's persistent NBT so the copy button sends it; the
        // mode arrives on the server lowered to gradient.
        HexUnifiedNBT.ensurePersistentPlayerRoot(host.clientPlayer).func_74782_a("Hair",
                tag("{Enabled:1b,Mode:\"Gradient\",Color:16711680,Color2:255,GradientSteps:4}"));
        // The server player is creative only around the click, and the finally turns it off even
        // if the click fails, so it does not carry past this step.
        host.player.field_71075_bZ.field_75098_d = true;
        try {
            host.mc.func_147108_a(new GuiNpcDisplay((EntityNPCInterface) clientNpc));
            host.tick(1);
            clickButton(host, "Copy My Hair");
            host.tick(3);
        } finally {
            host.player.field_71075_bZ.field_75098_d = false;
        }
        NBTTagCompound server = HexNpcHairData.get(npc);
        assertNotNull("the server NPC holds the profile", server);
        assertEquals("gradient", server.func_74779_i("Mode"));
        assertEquals(4, server.func_74762_e("GradientSteps"));
        assertEquals(255, server.func_74762_e("Color2"));
        assertTrue(HexNpcHairData.isActive(npc));
        assertTrue(npc.updateClient);
        // Applying a profile also sets the base hair type and flags the NPC for a client update.
        assertEquals("base", npc.display.dbcDisplay.hairType);
        assertEquals("the client's NPC got it from the sync", server, HexNpcHairData.get(clientNpc));

        host.player.field_71075_bZ.field_75098_d = true;
        try {
            clickButton(host, "Clear Hair");
            host.tick(3);
        } finally {
            host.player.field_71075_bZ.field_75098_d = false;
        }
        assertNull(HexNpcHairData.get(npc));
        assertNull(HexNpcHairData.get(clientNpc));
        host.mc.func_147108_a(null);
    }

    @Test
    public void onlyOpsOrCreativePlayersNearACustomNpcChangeIt() throws Exception {
        Host host = Host.boot();
        EntityCustomNpc npc = spawnNpc(host);
        NBTTagCompound profile = HexNpcHairData.createProfile(true, "solid", 0xFF00FF, -1, -1, -1,
                "off", "back", 50, 6, "off", 100, 0, "", false, -1, false);
        // From a player who is neither op nor creative the packet is dropped, and the hair code
        // stays empty.
        HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(npc.func_145782_y(), false, profile, "abc"));
        host.tick(3);
        assertNull("neither op nor creative", HexNpcHairData.get(npc));
        assertEquals("", npc.display.dbcDisplay.hairCode);

        host.server.addOp(host.player.func_70005_c_());
        // Now op, but the NPC is 70 blocks away, and the second packet targets the player itself;
        // both are refused.
        npc.func_70107_b(host.player.field_70165_t + 70.0D, host.player.field_70163_u, host.player.field_70161_v);
        HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(npc.func_145782_y(), false, profile, "abc"));
        HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(host.player.func_145782_y(), false, profile, "abc"));
        host.tick(3);
        assertNull("more than 64 blocks away", HexNpcHairData.get(npc));
        assertNull("not a CustomNPCs entity", HexNpcHairData.get(host.player));

        // At 60 blocks the op's packet applies the profile and the code abc, and the client's copy
        // receives it.
        npc.func_70107_b(host.player.field_70165_t + 60.0D, host.player.field_70163_u, host.player.field_70161_v);
        HexFracNet.CHANNEL.sendToServer(new PacketHexNpcHairApply(npc.func_145782_y(), false, profile, "abc"));
        host.tick(3);
        assertEquals(profile, HexNpcHairData.get(npc));
        assertEquals("abc", npc.display.dbcDisplay.hairCode);
        assertEquals(profile, HexNpcHairData.get(host.mirror(npc)));
    }

    @Test
    public void normalisingClampsMasksAndTurnsOffDisabledProfiles() throws Exception {
        // Inputs chosen to hit each rule: the mode is trimmed and lowered, the negative colour -5
        // is dropped, 0x7F00FF00 loses its top byte to 0x00FF00, the fur colour 0x1FFFFFF is
        // masked to 0xFFFFFF, a blank axis falls back to back, and 200, 1 and 1 clamp to the split
        // maximum 95, the step minimum 2 and the speed minimum 25.
        NBTTagCompound p = HexNpcHairData.createProfile(true, " SPLIT ", -5, 0x7F00FF00, 0xABCDEF, -1,
                "Gradient", " ", 200, 1, "PULSE", 1, 7, "code", true, 0x1FFFFFF, false);
        assertTrue(p.func_74767_n("Enabled"));
        assertEquals("split", p.func_74779_i("Mode"));
        assertFalse("a negative colour is unset", p.func_74764_b("Color"));
        assertEquals(0x00FF00, p.func_74762_e("Color2"));
        assertEquals(0xABCDEF, p.func_74762_e("Color3"));
        assertEquals(0xFFFFFF, p.func_74762_e("Ssj4FurColor"));
        assertEquals("gradient", p.func_74779_i("OverlayMode"));
        assertEquals("back", p.func_74779_i("OverlayAxis"));
        assertEquals("pulse", p.func_74779_i("AnimMode"));
        assertEquals(95, p.func_74762_e("SplitPct"));
        assertEquals(2, p.func_74762_e("GradientSteps"));
        assertEquals(25, p.func_74762_e("AnimSpeedPct"));

        // A disabled profile is saved with mode off, whatever mode was passed.
        assertEquals("off", HexNpcHairData.createProfile(false, "gradient", 1, 1, 1, 1, "", "", 50, 6, "", 100, 0, "", false, 0, false)
                .func_74779_i("Mode"));
        // normalize clamps the other ends too: split 0 rises to 5 and speed 9999 falls to 400,
        // giving ranges of 5 to 95 and 25 to 400.
        NBTTagCompound empty = HexNpcHairData.normalize(tag("{Enabled:1b,Mode:\" \",SplitPct:0,AnimSpeedPct:9999}"));
        assertFalse("an empty mode turns the profile off", empty.func_74767_n("Enabled"));
        assertEquals("off", empty.func_74779_i("Mode"));
        assertEquals(5, empty.func_74762_e("SplitPct"));
        assertEquals(400, empty.func_74762_e("AnimSpeedPct"));
    }

    @Test
    public void baseHairSetupAndDisplayNbtRoundTrip() throws Exception {
        Host host = Host.boot();
        EntityCustomNpc npc = spawnNpc(host);
        DBCDisplay dbc = npc.display.dbcDisplay;
        dbc.hairCode = "keep";
        // A type that is not built in is kept as given and the code left alone; the call reports
        // true and flags a client update.
        assertTrue(HexNpcHairData.applyBaseHairSetup(npc, "", "custom"));
        assertEquals("custom", dbc.hairType);
        assertEquals("a type that is not built in leaves the code", "keep", dbc.hairCode);
        assertTrue(npc.updateClient);
        // A built-in type is trimmed, lowered and clears the code; a non-empty code forces base
        // and is stored, except bald, which forces base but clears the code.
        HexNpcHairData.applyBaseHairSetup(npc, "", " SSJ3 ");
        assertEquals("ssj3", dbc.hairType);
        assertEquals("a built-in type clears the code", "", dbc.hairCode);
        HexNpcHairData.applyBaseHairSetup(npc, "xyz", "ssj");
        assertEquals("a code forces base", "base", dbc.hairType);
        assertEquals("xyz", dbc.hairCode);
        HexNpcHairData.applyBaseHairSetup(npc, "bald", "ssj4");
        assertEquals("base", dbc.hairType);
        assertEquals("bald clears the code", "", dbc.hairCode);
        // The host's player has no CustomNPCs display, so nothing changes and false comes back.
        assertFalse("no display, nothing applied", HexNpcHairData.applyBaseHairSetup(host.player, "xyz", "base"));

        EntityCustomNpc copy = spawnNpc(host);
        HexNpcHairData.apply(npc, tag("{Enabled:1b,Mode:\"multi\",MultiSeed:42,Color4:123}"));
        NBTTagCompound root = new NBTTagCompound();
        // The profile written into display NBT and read into a second NPC comes back equal, seed
        // included.
        HexNpcHairData.writeProfileToDisplayNbt(root, npc.display);
        HexNpcHairData.readProfileFromDisplayNbt(copy.display, root);
        assertEquals(HexNpcHairData.get(npc), HexNpcHairData.get(copy));
        assertEquals(42, HexNpcHairData.get(copy).func_74762_e("MultiSeed"));
        // Writing a display with no profile into the same root must remove the earlier entry,
        // since reading it then clears the copy's profile.
        HexNpcHairData.writeProfileToDisplayNbt(root, spawnNpc(host).display);
        HexNpcHairData.readProfileFromDisplayNbt(copy.display, root);
        assertNull("a display saved without a profile clears it", HexNpcHairData.get(copy));
    }
}
