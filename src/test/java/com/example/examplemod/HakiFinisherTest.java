/*
 * Runs the Haki finisher window through server, network and client HUD. The server opens windows,
 * and presses arrive as input packets, either from a right-click the HUD captures or sent
 * directly. Each accepted press records whether it was perfect. The tests check nonce matching,
 * single use, expiry, the held-button rule, and early and late presses.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.client.hud.HakiFinisherWindowOverlay;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiFinisherInput;
import com.example.examplemod.server.HakiFinisherController;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.player.EntityPlayerMP;

import org.junit.Test;
import org.lwjgl.input.Mouse;

public class HakiFinisherTest {
    /**
     * One entry per accepted press, in order, so its size counts the presses that were accepted.
     */
    private final List<Boolean> outcomes = new ArrayList<Boolean>();
    private final HakiFinisherController.Outcome record = new HakiFinisherController.Outcome() {
        @Override
        public void onActivate(EntityPlayerMP player, boolean perfect) {
            outcomes.add(perfect);
        }
    };

    private static void rightMouse(boolean down) {
        Mouse.setButton(1, down, 0, 0);
    }

    @Test
    public void hudPressInsideThePerfectZoneIsJudgedPerfectAndClosesTheWindow() throws Exception {
        Host host = Host.boot();
        HakiFinisherController.open(host.player, 40, 8, 16, 2, "Shadow Cut", record);
        host.tick(2);
        assertTrue(HakiFinisherWindowOverlay.isCapturingInput());
        host.mc.renderFrame(0, 0);
        assertTrue(FontRenderer.drawnThisFrame().contains("FINAL SLASH  \u2022  Shadow Cut"));

        // With the two earlier ticks, the press lands at an age near 10, inside the perfect zone 8
        // to 16.
        host.tick(8);
        rightMouse(true);
        host.tick(2);
        rightMouse(false);
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0));
        host.tick(2);
        assertFalse("the server closed the window on the client", HakiFinisherWindowOverlay.isCapturingInput());
    }

    @Test
    public void nonceSingleUseExpiryReleaseRuleAndLatePress() throws Exception {
        Host host = Host.boot();
        int stale = HakiFinisherController.open(host.player, 40, 8, 16, 0, "", record);
        // Opening again replaces the player's window, so the first nonce no longer matches and is
        // ignored.
        int nonce = HakiFinisherController.open(host.player, 40, 8, 16, 0, "", record);
        HexFracNet.CHANNEL.sendToServer(new PacketHakiFinisherInput(stale));
        host.tick(1);
        assertTrue("a stale nonce changes nothing", outcomes.isEmpty());
        HexFracNet.CHANNEL.sendToServer(new PacketHakiFinisherInput(nonce));
        // The first matching press closes the window, so the duplicate finds none.
        HexFracNet.CHANNEL.sendToServer(new PacketHakiFinisherInput(nonce));
        host.tick(1);
        assertEquals("accepted once", 1, outcomes.size());
        assertFalse("age 1 is before the perfect zone", outcomes.get(0));

        nonce = HakiFinisherController.open(host.player, 3, 0, 3, 0, "", record);
        // A window closes once its age passes totalTicks, so with 3 it closes on the fourth tick
        // and the later press finds nothing.
        host.tick(4);
        HexFracNet.CHANNEL.sendToServer(new PacketHakiFinisherInput(nonce));
        host.tick(3);
        assertEquals("a press after the window ran out changes nothing", 1, outcomes.size());
        assertFalse(HakiFinisherWindowOverlay.isCapturingInput());

        // A button held when the window opens must be released before a press counts.
        rightMouse(true);
        HakiFinisherController.open(host.player, 40, 30, 34, 0, "", record);
        // No press counts during these six held ticks. The fresh press a few ticks later lands
        // long before age 30.
        host.tick(6);
        assertEquals(1, outcomes.size());
        rightMouse(false);
        host.tick(1);
        rightMouse(true);
        host.tick(2);
        rightMouse(false);
        assertEquals(2, outcomes.size());
        assertFalse("before the perfect zone is not perfect", outcomes.get(1));

        HakiFinisherController.open(host.player, 40, 2, 4, 0, "", record);
        // Twelve ticks put the press past the 2 to 4 zone while the 40-tick window is still open.
        host.tick(12);
        rightMouse(true);
        host.tick(2);
        rightMouse(false);
        assertEquals(3, outcomes.size());
        assertFalse("after the perfect zone is late", outcomes.get(2));
        // Extra ticks let the close reach the client before the test ends.
        host.tick(3);
    }
}
