/*
 * Checks modern swimming on server and client. The server controller picks a mode per player from
 * sequenced client input or, without fresh input, from the player's own motion, shrinks the box
 * from 1.8 to 0.6 while swimming or crawling, and syncs the mode to each client. As asserted here,
 * mode 0 is none, 1 treading, 2 swimming and 3 crawling. The last test runs the class transformer
 * on biped models, both on raw class bytes and through a LaunchWrapper loader, to check that it
 * adds one hook call, skips classes already patched, and that the patched model moves a synced
 * swimmer's arms.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.client.swim.ModernSwimmingClientState;
import com.example.examplemod.core.ModernSwimmingRenderTransformer;
import com.example.examplemod.server.ModernSwimmingController;
import com.example.examplemod.swim.ModernSwimmingHooks;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class ModernSwimmingTest {
    /**
     * Tolerance for comparing float heights and angles.
     */
    private static final float EPS = 0.001F;

    @Test
    public void walkingInWaterSwimsOnTheServerAndEveryClientSeesIt() throws Exception {
        Host host = Host.boot();
        host.teleport(0.5D, 64.0D, 0.5D);
        host.world.func_147449_b(0, 64, 0, Blocks.field_150355_j);
        EntityPlayerMP diver = host.connectOther("Diver");
        host.world.func_147449_b(1, 64, 0, Blocks.field_150355_j);
        // Holding W makes the client send forward input; four ticks let it reach the server and
        // the resulting mode sync back.
        Keyboard.setKey(Keyboard.KEY_W, (char) 0, true);
        host.tick(4);

        assertEquals(2, ModernSwimmingHooks.getMode(host.player));
        // 0.6 is the compact box height, against 1.8 when standing.
        assertEquals(0.6F, host.player.field_70131_O, EPS);
        assertEquals(2, ModernSwimmingClientState.getMode(host.clientPlayer));
        // The diver sends no input and does not move: treading, which reaches this client only by the state sync.
        Entity diverOnClient = host.mirror(diver);
        assertEquals(1, ModernSwimmingHooks.getMode(diver));
        assertEquals(1, ModernSwimmingClientState.getMode((EntityPlayer) diverOnClient));

        // Without input the server goes by the diver's own motion: swimming, compact on the client too.
        diver.field_70159_w = 0.1D;
        host.tick(3);
        assertEquals(2, ModernSwimmingClientState.getMode((EntityPlayer) diverOnClient));
        assertEquals(0.6F, diverOnClient.field_70131_O, EPS);

        // The sprint key while swimming forward: sprint swimming, faster than plain swimming's 0.115; released, plain again.
        Keyboard.setKey(Keyboard.KEY_LCONTROL, (char) 0, true);
        // Twelve ticks let the sprint input reach the server and the speed build past 0.14;
        // fifteen after release let it fall back under 0.12.
        host.tick(12);
        assertTrue(ModernSwimmingClientState.isSprintSwimming(host.clientPlayer));
        assertTrue(host.player.field_70179_y > 0.14D);
        Keyboard.setKey(Keyboard.KEY_LCONTROL, (char) 0, false);
        host.tick(15);
        assertFalse(ModernSwimmingClientState.isSprintSwimming(host.clientPlayer));
        assertTrue(host.player.field_70179_y < 0.12D);

        // Leaving the game clears the swimmer and restores its size.
        Keyboard.setKey(Keyboard.KEY_W, (char) 0, false);
        host.server.disconnect(diver);
        host.tick(2);
        assertEquals(0, ModernSwimmingHooks.getMode(diver));
        assertEquals(1.8F, diver.field_70131_O, EPS);
    }

    @Test
    public void staleDuplicateAndTimedOutInputs() throws Exception {
        Host host = Host.boot();
        EntityPlayerMP p = host.connectOther("Seq");
        p.func_70107_b(20.5D, 64.0D, 0.5D);
        host.world.func_147449_b(20, 64, 0, Blocks.field_150355_j);

        // The second argument is the sequence number; sequence 10 with forward 1.0 pushes the z
        // motion positive.
        ModernSwimmingController.acceptInput(p, 10, 0.0F, 1.0F, false, false, false, 0.0F, 0.0F);
        host.tick(1);
        assertTrue("forward input swims toward +z", p.field_70179_y > 0.0D);

        // Zeroing z motion means any positive value after the tick comes from the held sequence-10
        // input, not leftover momentum, because the repeated 10 and the older 9, both backward,
        // are ignored.
        p.field_70179_y = 0.0D;
        ModernSwimmingController.acceptInput(p, 10, 0.0F, -1.0F, false, false, false, 0.0F, 0.0F);
        ModernSwimmingController.acceptInput(p, 9, 0.0F, -1.0F, false, false, false, 0.0F, 0.0F);
        host.tick(1);
        assertTrue("duplicate and stale sequences are dropped", p.field_70179_y > 0.0D);

        // Sequence 11 is newer and drives backward; twelve ticks later it still holds, and on the
        // thirteenth it has expired and the player's own motion raises z motion by more than 0.03.
        ModernSwimmingController.acceptInput(p, 11, 0.0F, -1.0F, false, false, false, 0.0F, 0.0F);
        host.tick(12);
        assertTrue("a newer sequence is taken", p.field_70179_y < -0.1D);
        double before = p.field_70179_y;
        host.tick(1);
        assertTrue("after the timeout the player's own motion drives it (forward along its yaw)", p.field_70179_y > before + 0.03D);
        host.server.disconnect(p);
    }

    @Test
    public void flyingRidingAndDeadGiveNoModeAndALowCeilingKeepsTheCompactBox() throws Exception {
        Host host = Host.boot();
        EntityPlayerMP p = host.connectOther("Cave");
        p.func_70107_b(40.5D, 62.0D, 0.5D);
        host.world.func_147449_b(40, 62, 0, Blocks.field_150355_j);

        // Each pass first makes the player swim, then sets the one condition the message names for
        // i: 0 flying, 1 riding this host's player, 2 dead. One tick must drop the mode to 0 and
        // restore 1.8, and all three are reset so the next pass starts clean.
        for (int i = 0; i < 3; i++) {
            p.field_70159_w = 0.1D;
            ModernSwimmingController.tick(p);
            assertEquals(2, ModernSwimmingHooks.getMode(p));
            p.field_71075_bZ.field_75100_b = i == 0;
            p.field_70154_o = i == 1 ? host.player : null;
            p.field_70128_L = i == 2;
            ModernSwimmingController.tick(p);
            assertEquals("flying, riding, dead: " + i, 0, ModernSwimmingHooks.getMode(p));
            assertEquals(1.8F, p.field_70131_O, EPS);
            p.field_71075_bZ.field_75100_b = false;
            p.field_70154_o = null;
            p.field_70128_L = false;
        }

        // Stone overhead at y 63: still and in water it stays swimming, out of water it crawls.
        p.field_70159_w = 0.1D;
        // One tick with x motion starts swimming; zeroing both motions then checks that a still
        // swimmer in water keeps mode 2 under the low ceiling.
        ModernSwimmingController.tick(p);
        p.field_70159_w = 0.0D;
        p.field_70179_y = 0.0D;
        ModernSwimmingController.tick(p);
        assertEquals(2, ModernSwimmingHooks.getMode(p));
        // With the water replaced by air, two ticks give crawling, keeping the 0.6 box.
        host.world.func_147449_b(40, 62, 0, Blocks.field_150350_a);
        ModernSwimmingController.tick(p);
        ModernSwimmingController.tick(p);
        assertEquals(3, ModernSwimmingHooks.getMode(p));
        assertEquals(0.6F, p.field_70131_O, EPS);
        // Moved up to y 64 the mode drops to 0 and the full height returns.
        p.func_70107_b(40.5D, 64.0D, 0.5D);
        ModernSwimmingController.tick(p);
        assertEquals(0, ModernSwimmingHooks.getMode(p));
        assertEquals(1.8F, p.field_70131_O, EPS);
        host.server.disconnect(p);
    }

    @Test
    public void transformerPatchesOnceAndThePatchedModelCallsTheHook() throws Exception {
        ModernSwimmingRenderTransformer transformer = new ModernSwimmingRenderTransformer();
        String[][] targets = {
                {"net.minecraft.client.model.ModelBiped", "afterSetRotationAngles"},
                {"JinRyuu.JRMCore.entity.ModelBipedBody", "afterSetRotationAngles"},
                {"JinRyuu.JBRA.RenderPlayerJBRA", "applyJbraWholeBodyRotation"}};
        // For each target the first pass must return new bytes with exactly one call to its hook,
        // and a second pass on those bytes must return the very same array, so patches are not
        // stacked.
        for (String[] target : targets) {
            byte[] original = classBytes(target[0]);
            byte[] once = transformer.transform(target[0], target[0], original);
            assertNotSame(original, once);
            assertEquals(target[0], 1, hookCalls(once, target[1]));
            assertSame("a patched class is left alone", once, transformer.transform(target[0], target[0], once));
        }
        // A class outside the targets comes back as the same array.
        byte[] other = classBytes("net.minecraft.client.model.ModelRenderer");
        assertSame(other, transformer.transform("x", "net.minecraft.client.model.ModelRenderer", other));

        // Through LaunchWrapper, as the game loads it: a swimming player's arms leave the walking pose.
        LaunchClassLoader loader = Launch.newLoader();
        Class<?> world = loader.loadClass("net.minecraft.world.World");
        Object clientWorld = loader.loadClass("net.minecraft.client.multiplayer.WorldClient").getConstructor(int.class).newInstance(0);
        Object player = loader.loadClass("net.minecraft.client.entity.EntityOtherPlayerMP")
                .getConstructor(world, String.class).newInstance(clientWorld, "Swimmer");
        int id = (Integer) player.getClass().getMethod("func_145782_y").invoke(player);
        Class<?> entity = loader.loadClass("net.minecraft.entity.Entity");
        Object model = loader.loadClass("net.minecraft.client.model.ModelBiped").newInstance();
        Method setAngles = model.getClass().getMethod("func_78087_a",
                float.class, float.class, float.class, float.class, float.class, float.class, entity);
        Method sync = loader.loadClass(ModernSwimmingClientState.class.getName())
                .getMethod("sync", int.class, int.class, boolean.class);
        Object rightArm = model.getClass().getField("field_78112_f").get(model);
        Field angleX = rightArm.getClass().getField("field_78795_f");

        // With no mode synced the arm angle stays 0; after syncing mode 2 for this entity id, the
        // same call leaves it non-zero.
        setAngles.invoke(model, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F, player);
        assertEquals(0.0F, angleX.getFloat(rightArm), EPS);
        sync.invoke(null, id, 2, false);
        setAngles.invoke(model, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0625F, player);
        assertNotEquals(0.0F, angleX.getFloat(rightArm), EPS);
    }

    /**
     * Reads a class file from the test classpath in 4096-byte chunks until read returns -1.
     */
    private static byte[] classBytes(String name) throws Exception {
        InputStream in = ModernSwimmingTest.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /**
     * Counts method-call instructions whose name equals the hook, across every method of the
     * class; the owner is not checked.
     */
    private static int hookCalls(byte[] bytes, String hook) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        int calls = 0;
        for (MethodNode m : node.methods) {
            for (AbstractInsnNode insn = m.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (insn instanceof MethodInsnNode && hook.equals(((MethodInsnNode) insn).name)) calls++;
            }
        }
        return calls;
    }
}
