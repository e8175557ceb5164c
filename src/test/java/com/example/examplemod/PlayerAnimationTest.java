/*
 * Checks the server-side bridge that starts and stops a named animation on a player through the
 * NPC mod's AnimationData, and how it finds animation files. Each test boots a Host and drives the
 * bridge with its player. The second test writes a JSON file beside a bundled one. This shows that
 * a name missing at first is looked up again later, and that once loaded it is served even after
 * the file is gone.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.server.CustomNpcPlayerAnimationBridge;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;

import noppes.npcs.controllers.data.AnimationData;

import org.junit.Test;

public class PlayerAnimationTest {

    @Test
    public void playSetsTheFilesAnimationEnabledAndStopDisablesIt() throws Exception {
        Host host = Host.boot();
        assertTrue(CustomNpcPlayerAnimationBridge.play(host.player, "test_wave"));
        AnimationData data = AnimationData.getData(host.player);
        assertTrue(data.enabled);
        assertTrue("the client was updated", data.clientEnabled);
        // play is expected to give the client the same animation object it set on the server.
        assertSame(data.animation, data.clientAnimation);
        assertEquals("test_wave", data.animation.nbt.func_74779_i("Name"));

        assertTrue(CustomNpcPlayerAnimationBridge.stop(host.player));
        assertFalse(data.enabled);
        assertFalse(data.clientEnabled);
        // A null player makes both calls return false rather than throw.
        assertFalse(CustomNpcPlayerAnimationBridge.play(null, "test_wave"));
        assertFalse(CustomNpcPlayerAnimationBridge.stop(null));
    }

    @Test
    public void aMissingFileIsFalseUntilItAppearsAndALoadedFileStaysCached() throws Exception {
        Host host = Host.boot();
        // The folder is found from the bundled test_wave.json on the test classpath, so late.json
        // is written where the bridge looks.
        File dir = new File(getClass().getResource("/assets/hexcolortext/cnpc_animations/test_wave.json").toURI()).getParentFile();
        File late = new File(dir, "late.json");
        // Deleting first removes any file left behind, so the first play really meets a missing
        // file.
        late.delete();
        assertFalse(CustomNpcPlayerAnimationBridge.play(host.player, "late"));
        FileOutputStream out = new FileOutputStream(late);
        out.write("{Name:\"late\"}".getBytes("UTF-8"));
        out.close();
        try {
            assertTrue(CustomNpcPlayerAnimationBridge.play(host.player, "late"));
        } finally {
            late.delete();
        }
        // The file was deleted in the finally block, so this success can only come from the
        // bridge's cache.
        assertTrue("served from the cache", CustomNpcPlayerAnimationBridge.play(host.player, "late"));
        assertEquals("late", AnimationData.getData(host.player).animation.nbt.func_74779_i("Name"));
    }
}
