/*
 * Checks that a failed channel setup stays failed. The test registers the channel name itself
 * first, so HexFracNet.init must fail with its own message. After that, every later init or
 * requireChannel must throw IllegalStateException, and CHANNEL must stay null.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.example.examplemod.network.HexFracNet;

import cpw.mods.fml.common.network.NetworkRegistry;

import org.junit.Test;

/** In a JVM of its own (no host): the channel's name is taken first, so the first init fails. */
public class ChannelFailureTest {
    @Test
    public void aFailedInitRefusesEveryLaterCallAndPublishesNoChannel() {
        NetworkRegistry.INSTANCE.newSimpleChannel("hexcolortext_frac");
        try {
            HexFracNet.init();
            fail("the channel's name is taken");
        } catch (RuntimeException e) {
            assertEquals("HexFracNet initialization failed", e.getMessage());
        }
        // A failed init is not retried: the second call is refused outright instead of trying to
        // register again.
        try {
            HexFracNet.init();
            fail("a second init after a failure");
        } catch (IllegalStateException expected) {
        }
        try {
            HexFracNet.requireChannel();
            fail("requireChannel after a failure");
        } catch (IllegalStateException expected) {
        }
        assertNull(HexFracNet.CHANNEL);
    }
}
