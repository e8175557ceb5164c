/*
 * Checks that booting the host leaves the network channel ready and the chat handler registered.
 * Ordinary chat is broadcast to the client's chat lines, while a message starting with ! is
 * handled by the server and adds no line.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.network.HexFracNet;

import host.Host;

import java.util.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootPublishesTheChannelAndRegistersTheChatHandler() throws Exception {
        Host host = Host.boot();
        assertTrue(HexFracNet.isReady());
        // After a second init, requireChannel still returns the same CHANNEL instance.
        HexFracNet.init();
        assertTrue(HexFracNet.requireChannel() == HexFracNet.CHANNEL);

        List<String> chat = host.mc.field_71456_v.func_73827_b().lines();
        host.clientPlayer.func_71165_d("hello");
        host.tick(1);
        assertEquals("<Player> hello", chat.get(chat.size() - 1));

        int before = chat.size();
        host.clientPlayer.func_71165_d("!dailies");
        host.tick(1);
        assertEquals("the bang command is taken by the server handler, not broadcast", before, chat.size());
    }
}
