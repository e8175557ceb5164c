package com.example.examplemod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.client.haki.SwordSkillAnimationController;
import com.example.examplemod.client.hud.SwordSkillChargeState;
import com.example.examplemod.haki.SwordSkillAnimationTypes;
import com.example.examplemod.network.PacketSwordSkillAnimationRequest;

import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import host.Host;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.Packet;

import org.junit.Test;

public class SwordSkillAnimationTest {
    private static EntityPlayerMP other;
    private final Host host;

    public SwordSkillAnimationTest() throws Exception {
        host = Host.boot();
        // Clears any charge left by an earlier test so no charge request is sent during setup.
        SwordSkillChargeState.set(0, 0, 0);
        host.tick(60);
        // Joined later than the local player: its entity's clock on this client is behind the local one.
        if (other == null) other = host.connectOther("Other");
    }

    @Test
    public void castIsRelayedToThePlayersAroundAndCleanedUp() throws Exception {
        SwordSkillAnimationController.triggerCast(2);
        // State is {phase, type}: a cast of type 2 is phase 2.
        assertArrayEquals(new int[] {2, 2}, state(host.clientPlayer));
        // The cast is also queued as one request for the server.
        assertEquals(1, requestsWaiting());

        // The other player's cast reaches this client for its entity only.
        sendAs(other, new PacketSwordSkillAnimationRequest(2, 5, 80, false));
        host.tick(2);
        Entity otherHere = host.mirror(other);
        // The request's first two values arrive as {phase, type}.
        assertArrayEquals(new int[] {2, 5}, state(otherHere));
        assertArrayEquals(new int[] {2, 2}, state(host.clientPlayer));

        // Each is gone a little after its cast's duration, the remote one counted from its arrival.
        host.tick(SwordSkillAnimationTypes.castDuration(2, false) + 11);
        assertNull(state(host.clientPlayer));
        assertArrayEquals(new int[] {2, 5}, state(otherHere));
        // The 13 is the 11-tick margin plus the 2 ticks the remote cast took to arrive.
        host.tick(SwordSkillAnimationTypes.castDuration(5, false) + 13 - (SwordSkillAnimationTypes.castDuration(2, false) + 11));
        assertNull(state(otherHere));
    }

    @Test
    public void sanitisingChargeBucketsEchoAndRemoteTimeout() throws Exception {
        // Types outside 0..7 become 0.
        assertEquals(0, SwordSkillAnimationTypes.sanitizeType(8));
        assertEquals(0, SwordSkillAnimationTypes.sanitizeType(-1));
        assertEquals(7, SwordSkillAnimationTypes.sanitizeType(7));
        // Phases outside 0..3 become 0.
        assertEquals(0, SwordSkillAnimationTypes.sanitizePhase(4));
        assertEquals(0, SwordSkillAnimationTypes.sanitizePhase(-1));
        assertEquals(3, SwordSkillAnimationTypes.sanitizePhase(3));
        // Includes types outside 0..7: the style must still fall in 0..7, and the true variant
        // must last longer.
        for (int t = -3; t < 12; t++) {
            int style = SwordSkillAnimationTypes.styleForType(t);
            assertTrue(style >= 0 && style <= 7);
            assertTrue(SwordSkillAnimationTypes.castDuration(t, true) > SwordSkillAnimationTypes.castDuration(t, false));
            assertTrue(SwordSkillAnimationTypes.impactDuration(t, true) > SwordSkillAnimationTypes.impactDuration(t, false));
        }

        // A charge is sent when it starts, then only when its quarter changes from the half on, and when it ends.
        int[][] steps = {{0, 1}, {3, 0}, {5, 0}, {10, 1}, {11, 0}, {15, 1}, {20, 1}, {20, 0}};
        // With a maximum of 20 the quarters are 5 wide. 3 and 5 are below the half, 10, 15 and 20
        // each start a new quarter, and a repeated 20 sends nothing.
        for (int[] step : steps) {
            SwordSkillChargeState.set(3, step[0], 20);
            host.tick(1);
            assertEquals("charge " + step[0], step[1], requestsWaiting());
        }
        // A charge of type 3 shows as phase 1.
        assertArrayEquals(new int[] {1, 3}, state(host.clientPlayer));

        // The other player's charge times out here; the local one is held as long as it lasts.
        sendAs(other, new PacketSwordSkillAnimationRequest(1, 4, 30, false));
        host.tick(2);
        assertArrayEquals(new int[] {1, 4}, state(host.mirror(other)));
        // The remote charge is still shown 238 ticks after it was sent and gone by 246.
        host.tick(236);
        assertArrayEquals(new int[] {1, 4}, state(host.mirror(other)));
        host.tick(8);
        assertNull(state(host.mirror(other)));
        assertArrayEquals(new int[] {1, 3}, state(host.clientPlayer));
        SwordSkillChargeState.set(0, 0, 0);
        // Ending the charge sends one more request.
        host.tick(1);
        assertEquals(1, requestsWaiting());

        // The echo of the local cast does not undo the impact that followed it.
        SwordSkillAnimationController.triggerCast(6);
        host.tick(1);
        SwordSkillAnimationController.triggerImpact(4, 60, false);
        // These 2 ticks let the echo of the cast come back after the impact. The state must stay
        // in the impact phase.
        host.tick(2);
        assertArrayEquals(new int[] {3, 6}, state(host.clientPlayer));
    }

    /** Requests the local client has sent that wait for the server's next tick. */
    private int requestsWaiting() {
        int n = 0;
        for (Packet p : host.player.field_71135_a.field_147371_a.inbound) {
            // Counts server-bound packets whose first byte is 52, the byte sendAs writes ahead of
            // each request.
            if (p instanceof FMLProxyPacket && ((FMLProxyPacket) p).payload()[0] == 52) n++;
        }
        return n;
    }

    /** What the other player's client would send: the request on its connection to the server. */
    private static void sendAs(EntityPlayerMP player, PacketSwordSkillAnimationRequest request) {
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(52);
        request.toBytes(buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        // The channel name must match the one the server listens on, or the request is never read.
        player.field_71135_a.field_147371_a.inbound.add(new FMLProxyPacket(bytes, "hexcolortext_frac"));
    }

    /** The client's animation state of a player: {phase, type}, or null when it has none. */
    private static int[] state(Entity player) throws Exception {
        // Reflection ties this test to the names getState, phase and type. Renaming them fails at
        // run time, not at compile time.
        Method get = SwordSkillAnimationController.class.getDeclaredMethod("getState", EntityPlayer.class);
        get.setAccessible(true);
        Object s = get.invoke(null, player);
        if (s == null) return null;
        Field phase = s.getClass().getDeclaredField("phase");
        Field type = s.getClass().getDeclaredField("type");
        phase.setAccessible(true);
        type.setAccessible(true);
        return new int[] {phase.getInt(s), type.getInt(s)};
    }
}
