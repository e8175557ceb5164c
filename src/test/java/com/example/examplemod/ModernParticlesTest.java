/*
 * Checks modern particle spawning end to end: server calls build bursts that reach the client
 * renderer, which counts live particles by id until they expire, and particle names resolve to
 * catalog ids. JUnit builds a new instance for each test, so the constructor boots a fresh host
 * every time. The one test that nulls the shared network channel restores it in a finally.
 */
package com.example.examplemod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexModernParticleAPI;
import com.example.examplemod.api.HexModernParticleCatalog;
import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexModernParticleLineFX;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

import host.Host;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ModernParticlesTest {
    private final Host host;

    /**
     * Ticking 161 times, one past the 160-tick life cap, lets anything spawned during boot expire
     * before the empty count is checked.
     */
    public ModernParticlesTest() throws Exception {
        host = Host.boot();
        host.teleport(0.5D, 64.0D, 0.5D);
        host.tick(161);
        assertEquals(0, HexModernParticleRenderer.liveCount(""));
    }

    @Test
    public void presetTravelsToTheClientRendererAndExpires() {
        // Two ticks carry the preset to the client; sonic_boom expires within the next 16 ticks
        // while trail lasts, and 6 more clear everything.
        assertEquals(4, HexModernParticleAPI.spawnPresetOn(host.player, "ryuo"));
        host.tick(2);
        assertEquals(1, HexModernParticleRenderer.liveCount("sonic_boom"));
        assertEquals(3, HexModernParticleRenderer.liveCount("gust"));
        assertEquals(7, HexModernParticleRenderer.liveCount("electric_spark"));
        assertEquals(6, HexModernParticleRenderer.liveCount("trail"));
        host.mc.renderFrame(0, 0);
        host.tick(16);
        assertEquals(0, HexModernParticleRenderer.liveCount("sonic_boom"));
        assertEquals(6, HexModernParticleRenderer.liveCount("trail"));
        host.tick(6);
        assertEquals(0, HexModernParticleRenderer.liveCount(""));

        // Spawning on the client world sends nothing and reports false.
        assertFalse(HexModernParticleAPI.spawnAt(host.clientWorld, "glow", 0, 65, 0, 1, 0, 0, 1, 0xFFFFFF));
        SimpleNetworkWrapper channel = HexFracNet.CHANNEL;
        // With no channel nothing can be sent, so both calls report failure; the finally restores
        // the static channel for later code.
        HexFracNet.CHANNEL = null;
        try {
            assertFalse(HexModernParticleAPI.spawnOn(host.player, "glow", 1, 0, 0, 1, 0xFFFFFF, 10, true));
            assertEquals(0, HexModernParticleAPI.spawnLine(host.player, "trail", 0, 65, 0, 1, 65, 0, 5, 0, 0, 1, 0, 10, true));
        } finally {
            HexFracNet.CHANNEL = channel;
        }
    }

    @Test
    public void idsResolveFromNamespacedAndLegacyNames() {
        String[][] cases = {
            {"minecraft:splash", "splash"}, {"bubblePop", "bubble_pop"}, {"waterWake", "fishing"}, {"wake", "fishing"},
            {"suspendedDepth", "underwater"}, {"currentDown", "current_down"}, {"bubbleColumnUp", "bubble_column_up"},
            {"water_bubble", "bubble"}, {"waterBubble", "bubble"}, {" Sonic Boom ", "sonic_boom"}, {"minecraft:dolphin", "dolphin"},
            {"nothing", ""}, {null, ""}, {"", ""},
        };
        // Resolution strips the minecraft: namespace, trims, turns camelCase and spaces into
        // snake_case and maps older aliases such as waterWake and wake to fishing; unknown, null
        // and empty names all give an empty id.
        for (String[] c : cases) assertEquals(String.valueOf(c[0]), c[1], HexModernParticleCatalog.resolve(c[0]));
        assertTrue(HexModernParticleAPI.isModernParticle("minecraft:bubble"));
        assertFalse(HexModernParticleAPI.isModernParticle("nothing"));
        // Where resolve gives an empty id, resolveParticle falls back to glow.
        assertEquals("glow", HexModernParticleAPI.resolveParticle("nothing"));

        // Frames: shared by aliases, animated only above one frame, every one a cell of the atlas (8 x 8).
        assertArrayEquals(HexModernParticleCatalog.particleFrameTextureIds("splash"), HexModernParticleAPI.getParticleFrameTextureIds("waterWake"));
        assertEquals(0, HexModernParticleAPI.getFrameCount("nothing"));
        List<String> animated = Arrays.asList(HexModernParticleAPI.getAnimatedParticleIds());
        List<String> textures = Arrays.asList(HexModernParticleAPI.getParticleTextureIds());
        assertTrue(textures.size() <= 64);
        for (String id : HexModernParticleAPI.getParticleIds()) {
            assertEquals(id, HexModernParticleCatalog.frameCount(id) > 1, animated.contains(id));
            for (String t : HexModernParticleCatalog.particleFrameTextureIds(id)) assertTrue(t, textures.contains(t));
        }

        // The client takes the old names too; what is unknown draws as glow.
        HexModernParticleRenderer.spawn("bubblePop", 0.5D, 65.0D, 0.5D, 3, 0.1F, 0.0F, 0.2F, 0.8F, 0xFFFFFF, 5, false);
        HexModernParticleRenderer.spawn("nothing", 0.5D, 65.0D, 0.5D, 2, 0.1F, 0.0F, 0.2F, 0.8F, 0xFFFFFF, 5, false);
        assertEquals(3, HexModernParticleRenderer.liveCount("bubble_pop"));
        assertEquals(2, HexModernParticleRenderer.liveCount("glow"));
    }

    @Test
    public void clampsRangeAndLinePoints() {
        // Count is clamped to 64 and life to 160 ticks.
        assertTrue(HexModernParticleAPI.spawnAtAlpha(host.world, "flame", 0.5D, 65.0D, 0.5D, 500, 0.3D, 0.0D, 20.0D, 0xFF8800, 5.0D, 1000, true));
        host.tick(2);
        // The request for 500 particles living 1000 ticks arrived as 64; they last through 2 + 158
        // ticks and are gone on the next.
        assertEquals(64, HexModernParticleRenderer.liveCount("flame"));
        host.tick(158);
        assertEquals(64, HexModernParticleRenderer.liveCount("flame"));
        host.tick(1);
        assertEquals(0, HexModernParticleRenderer.liveCount("flame"));

        // Only players within 96 blocks of the point are sent the burst.
        assertTrue(HexModernParticleAPI.spawnAt(host.world, "soul", 95.0D, 64.0D, 0.5D, 2, 0, 0, 1, 0xFFFFFF, 20, true));
        assertTrue(HexModernParticleAPI.spawnAt(host.world, "soul", 97.0D, 64.0D, 0.5D, 5, 0, 0, 1, 0xFFFFFF, 20, true));
        host.tick(2);
        // The player is at x 0.5, so the point at x 95 is 94.5 away and in range while x 97 is
        // 96.5 away; only the first burst's 2 particles arrive.
        assertEquals(2, HexModernParticleRenderer.liveCount("soul"));

        // A line packet carries 2 to 160 points, whatever it was given.
        HexFracNet.CHANNEL.sendTo(new PacketHexModernParticleLineFX("trail", 0, 65, 0, 4, 65, 0, 10000, 0, 0, 1, 1, 0, 20, true), host.player);
        HexFracNet.CHANNEL.sendTo(new PacketHexModernParticleLineFX("spark", 0, 65, 0, 4, 65, 0, -3, 0, 0, 1, 1, 0, 20, true), host.player);
        host.tick(2);
        // The 10000 requested points were cut to 160 and the -3 raised to 2.
        assertEquals(160, HexModernParticleRenderer.liveCount("trail"));
        assertEquals(2, HexModernParticleRenderer.liveCount("spark"));
    }
}
