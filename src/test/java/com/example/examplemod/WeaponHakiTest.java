/*
 * Tests weapon Haki coating from start to finish on the booted host. A key press switches the
 * coating mode on the server, Ki stored under PlayerPersisted pays for it at intervals, and the
 * client learns the mode and level for its visuals and fades the coating when Ki runs out. Before
 * each test the hand is emptied and 40 ticks pass; set() writes the Haki level and Ki straight
 * into the raw persisted tag. Other tests cover level limits, drain config and mastery, Hakai
 * collapse, per-tick limits on hit-effect packets and the arm-coating bytecode transformer.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.client.haki.HakiCoatingVisuals;
import com.example.examplemod.client.haki.VanillaHakiClientState;
import com.example.examplemod.core.HakiArmCoatingTransformer;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.network.PacketHakiCoatingHitFX;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.InputEvent;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class WeaponHakiTest {
    private static final String FADED = "Your weapon coating faded because you ran out of Ki.";
    private static final String COLLAPSED = "Your Hakai coating collapsed because you ran out of Ki.";
    private Host host;
    private List<String> chat;

    @Before
    public void emptyHandAndLetTimersRunOut() throws Exception {
        host = Host.boot();
        chat = host.mc.field_71456_v.func_73827_b().lines();
        hold(null);
        host.tick(40);
    }

    private ItemStack hold(Item item) {
        ItemStack stack = item == null ? null : new ItemStack(item);
        // Always uses hotbar slot 0 and selects it, so the returned stack is the one the server
        // sees as held.
        host.player.field_71071_by.field_70462_a[0] = stack;
        host.player.field_71071_by.field_70461_c = 0;
        return stack;
    }

    private NBTTagCompound persisted() {
        // The raw persisted compound, where the level and Ki keys sit under their plain names.
        return HexUnifiedNBT.ensureRawPlayerPersisted(host.player);
    }

    private void set(int level, int ki) {
        persisted().func_74768_a("HexWeaponHakiLevel", level);
        persisted().func_74768_a("jrmcEnrgy", ki);
    }

    private int ki() {
        return persisted().func_74762_e("jrmcEnrgy");
    }

    private void pressHakiKey() {
        // Counts one press of the binding on H, posts a key input event so handlers react to it,
        // then ticks once so the request reaches the server.
        KeyBinding.func_74507_a(Keyboard.KEY_H);
        FMLCommonHandler.instance().bus().post(new InputEvent.KeyInputEvent());
        host.tick(1);
    }

    private int linesWith(String text) {
        int n = 0;
        for (String line : chat) if (line.contains(text)) n++;
        return n;
    }

    @Test
    public void keyTogglesOnTheServerDrainsKiAndFadesOnTheClient() {
        ItemStack sword = hold(Items.field_151048_u);
        set(3, 60);
        host.tick(1);
        pressHakiKey();
        assertEquals("level 3 allows Ryuo", 2, WeaponHakiHelper.getMode(sword));
        // The cost is 2% of Ki but at least 25. 2% of 60 is 1.2, so 25 is taken: 60 - 25 = 35.
        assertEquals("2% of 60 is below the Ryuo minimum of 25", 35, ki());
        host.tick(1);
        ItemStack clientSword = host.clientPlayer.func_70694_bm();
        assertEquals(2, VanillaHakiClientState.getModeForStack(clientSword));
        assertEquals(3, VanillaHakiClientState.getSyncedLevel(host.clientPlayer));
        assertNotNull("the coated icon from the stitched atlas is drawn", MinecraftForgeClient.getItemRenderer(clientSword, IItemRenderer.ItemRenderType.INVENTORY));

        // The next drain comes 20 ticks after the press: nothing is taken after 18 more ticks, and
        // 25 is taken on the tick after that.
        host.tick(18);
        assertEquals(35, ki());
        host.tick(1);
        assertEquals(10, ki());
        host.tick(20);
        // With 10 Ki the cost of 25 can't be paid, so Ki is left untouched and the mode drops to
        // 0.
        assertEquals("10 Ki cannot pay: nothing is taken", 10, ki());
        assertEquals(0, WeaponHakiHelper.getMode(sword));
        clientSword = host.clientPlayer.func_70694_bm();
        assertEquals(0, VanillaHakiClientState.getModeForStack(clientSword));
        // The client shows the fade message, and the coated icon renderer is gone.
        assertTrue(chat.get(chat.size() - 1).contains(FADED));
        assertEquals(null, MinecraftForgeClient.getItemRenderer(clientSword, IItemRenderer.ItemRenderType.INVENTORY));
    }

    @Test
    public void modesAreClampedByLevelAndArmamentHardensFromLevelTwo() {
        ItemStack sword = hold(Items.field_151040_l);
        // The highest mode each level 0 to 4 allows: levels 1 and 2 both allow mode 1, level 3
        // allows mode 2 and level 4 allows mode 3.
        int[] allowed = {0, 1, 1, 2, 3};
        for (int level = 0; level <= 4; level++) {
            set(level, 1000000);
            pressHakiKey();
            assertEquals("level " + level, allowed[level], WeaponHakiHelper.getMode(sword));
            assertEquals(level >= 2, WeaponHakiHelper.isHardeningActive(host.player, 1));
            assertFalse(WeaponHakiHelper.isHardeningActive(host.player, 2));
            host.tick(2);
            // The client's cache reports hardening only at level 2, although the server reports it
            // at every level from 2 up.
            assertEquals("the client visuals learn the level", level == 2, HakiCoatingVisuals.isCachedHardening(host.clientPlayer));
            // Level 0 allows no mode, so there is nothing to turn off.
            if (allowed[level] > 0) pressHakiKey();
            assertEquals("a second press turns it off", 0, WeaponHakiHelper.getMode(sword));
        }
        // At level 4 this press gives mode 3; dropping the level to 1 then lowers it to mode 1.
        pressHakiKey();
        set(1, 1000000);
        host.tick(1);
        assertEquals("a level drop lowers the active mode", 1, WeaponHakiHelper.getMode(sword));
    }

    @Test
    public void aCoatedWeaponTrailsParticlesWhateverTheHoldersIdParity() {
        int id = host.clientPlayer.func_145782_y();
        // Setting the low bit gives the holder an odd id, so trails must show whatever the id's
        // parity. The finally block puts the id back.
        host.clientPlayer.func_145769_d(id | 1);
        try {
            hold(Items.field_151048_u);
            set(3, 1000000);
            pressHakiKey();
            host.tick(30);
            assertTrue(HexModernParticleRenderer.liveCount("trail") > 0);
        } finally {
            host.clientPlayer.func_145769_d(id);
        }
    }

    @Test
    public void drainIntervalAndMasteryReductions() throws Exception {
        int percent = ModConfig.hakiCoatingArmamentDrainKiCostPercent;
        int interval = ModConfig.hakiCoatingDrainIntervalTicks;
        try {
            hold(Items.field_151010_B);
            set(1, 10000);
            pressHakiKey();
            assertEquals("1% of 10000", 9900, ki());
            // An interval of 1 counts as 5 ticks. Four ticks pass with no drain, and the fifth
            // takes 1% of 9900, which is 99, leaving 9801.
            ModConfig.hakiCoatingDrainIntervalTicks = 1;
            host.tick(4);
            assertEquals("intervals below 5 ticks count as 5", 9900, ki());
            host.tick(1);
            assertEquals(9801, ki());

            // Armament mastery 4 takes 20% off: a 10% cost becomes 8%, so 10000 loses 800.
            persisted().func_74782_a("HexHaki", JsonToNBT.func_150315_a("{Mastery:{armament:4}}"));
            ModConfig.hakiCoatingArmamentDrainKiCostPercent = 10;
            set(1, 10000);
            host.tick(5);
            assertEquals("armament mastery 4 takes 20% off: 8% of 10000", 9200, ki());
            set(1, 50);
            host.tick(5);
            assertEquals("and the minimum 10 becomes 8", 42, ki());
        } finally {
            // Both config fields are static, so they are restored whatever the outcome.
            ModConfig.hakiCoatingArmamentDrainKiCostPercent = percent;
            ModConfig.hakiCoatingDrainIntervalTicks = interval;
        }
    }

    @Test
    public void emptyKiFadesCoatingCollapsesHakaiAndWarnsAtMostEvery40Ticks() {
        // A new Item is registered under test:scythe, and Hakai is switched on for its stack
        // through the helper.
        Item scythe = new Item();
        Item.field_150901_e.func_82595_a("test:scythe", scythe);
        ItemStack stack = hold(scythe);
        WeaponHakiHelper.setHakaiEnabled(stack, true);
        int collapsed = linesWith(COLLAPSED);
        set(3, 0);
        host.tick(1);
        // Level 3 with 0 Ki keeps Hakai on; at level 4 it collapses with exactly one message.
        assertTrue("below level 4 Hakai costs nothing", WeaponHakiHelper.isHakaiEnabled(stack));
        set(4, 0);
        host.tick(1);
        assertFalse(WeaponHakiHelper.isHakaiEnabled(stack));
        assertEquals(collapsed + 1, linesWith(COLLAPSED));

        int warned = linesWith(FADED);
        ItemStack sword = hold(Items.field_151052_q);
        // With 0 Ki the press leaves the mode at 0 and prints one fade warning.
        pressHakiKey();
        assertEquals(0, WeaponHakiHelper.getMode(sword));
        assertEquals(warned + 1, linesWith(FADED));
        // This press comes 20 ticks after the warning tick; the coating fades again, but no
        // warning is printed within 40 ticks.
        pressHakiKey();
        host.tick(19);
        assertEquals("faded again 20 ticks later", 0, WeaponHakiHelper.getMode(sword));
        assertEquals("without a second warning", warned + 1, linesWith(FADED));
        // Another 20 ticks make 40 since the first warning, so a second warning is printed.
        pressHakiKey();
        host.tick(19);
        assertEquals(0, WeaponHakiHelper.getMode(sword));
        assertEquals(warned + 2, linesWith(FADED));
    }

    @Test
    public void hitFxSendsAtMostTenHitsAndEightSweepsPerTick() {
        EntityPlayerMP target = host.connectOther("Target");
        // Counts the packets arriving at the local client.
        List<?> toClient = host.mc.func_147114_u().func_147298_b().inbound;
        int before = toClient.size();
        // Twelve calls send only 10 packets, the per-tick limit for hits.
        for (int i = 0; i < 12; i++) PacketHakiCoatingHitFX.send(host.world, host.player, target, 2, false, 8.0F, false);
        assertEquals(before + 10, toClient.size());
        // Calls with the last flag true count against a separate limit: twelve of them add only 8
        // packets.
        for (int i = 0; i < 12; i++) PacketHakiCoatingHitFX.send(host.world, host.player, target, 3, false, 8.0F, true);
        assertEquals(before + 18, toClient.size());
        // After a tick, both limits start again.
        host.tick(1);
        before = toClient.size();
        PacketHakiCoatingHitFX.send(host.world, host.player, target, 1, true, 8.0F, false);
        assertEquals("the budget starts again each tick", before + 1, toClient.size());
    }

    @Test
    public void transformerHooksExactlyTheTwoArmRenderCalls() throws Exception {
        // Reads the unmodified class bytes from the classpath and runs the transformer over them
        // directly.
        byte[] original = Files.readAllBytes(Paths.get(ModelBiped.class.getResource("ModelBiped.class").toURI()));
        HakiArmCoatingTransformer transformer = new HakiArmCoatingTransformer();
        String name = "net.minecraft.client.model.ModelBiped";
        byte[] patched = transformer.transform(name, name, original);

        ClassNode node = new ClassNode();
        new ClassReader(patched).accept(node, 0);
        List<String> hooks = new ArrayList<String>();
        for (MethodNode m : node.methods) {
            // For each call to renderArmCoating, the loop walks back a fixed number of
            // instructions. This finds the arm field loaded before the call, the constant that
            // picks the side, and the render call that precedes the hook.
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (!(insn instanceof MethodInsnNode) || !"renderArmCoating".equals(((MethodInsnNode) insn).name)) continue;
                FieldInsnNode arm = (FieldInsnNode) insn.getPrevious().getPrevious().getPrevious().getPrevious();
                AbstractInsnNode left = insn.getPrevious().getPrevious();
                MethodInsnNode render = (MethodInsnNode) arm.getPrevious().getPrevious().getPrevious().getPrevious().getPrevious();
                // Opcode 4 is ICONST_1, pushing true, which the test reads as the left arm.
                hooks.add(m.name + ":" + render.name + ":" + arm.name + ":" + (left.getOpcode() == 4 ? "left" : "right"));
            }
        }
        // Exactly two hooks are expected, both in func_78088_a after func_78785_a, with
        // field_78112_f as the right arm first.
        assertEquals(Arrays.asList("func_78088_a:func_78785_a:field_78112_f:right", "func_78088_a:func_78785_a:field_78113_g:left"), hooks);
        // Transforming an already hooked class returns the very same array, so the hook is never
        // added twice.
        assertSame("an already hooked class is left alone", patched, transformer.transform(name, name, patched));
    }
}
