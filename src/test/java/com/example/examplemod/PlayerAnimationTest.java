package com.example.examplemod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.server.CustomNpcPlayerAnimationBridge;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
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
        assertSame(data.animation, data.clientAnimation);
        assertEquals("test_wave", data.animation.nbt.func_74779_i("Name"));

        assertTrue(CustomNpcPlayerAnimationBridge.stop(host.player));
        assertFalse(data.enabled);
        assertFalse(data.clientEnabled);
        assertFalse(CustomNpcPlayerAnimationBridge.play(null, "test_wave"));
        assertFalse(CustomNpcPlayerAnimationBridge.stop(null));
    }

    @Test
    public void theFileIsParsedWithItsNestedCompoundsListsAndTypes() throws Exception {
        Host host = Host.boot();
        assertTrue(CustomNpcPlayerAnimationBridge.play(host.player, "test_wave"));
        NBTTagCompound nbt = AnimationData.getData(host.player).animation.nbt;
        assertEquals(1.5F, nbt.func_74760_g("Speed"), 0.0F);
        assertEquals(1, nbt.func_74771_c("Loop"));
        assertEquals("customnpcs:textures/wave.png", nbt.func_74779_i("Texture"));
        assertArrayEquals(new int[] {1, 2, 3}, nbt.func_74759_k("Ids"));
        NBTTagList frames = nbt.func_150295_c("Frames", 10);
        assertEquals(2, frames.func_74745_c());
        assertEquals(6, frames.func_150305_b(1).func_74762_e("Duration"));
        assertEquals(0, frames.func_150305_b(1).func_150295_c("Parts", 10).func_74745_c());
        NBTTagCompound part = frames.func_150305_b(0).func_150295_c("Parts", 10).func_150305_b(0);
        assertEquals("rightArm", part.func_74779_i("Part"));
        NBTTagList rotation = part.func_150295_c("Rotation", 5);
        assertEquals(3, rotation.func_74745_c());
    }

    @Test
    public void aMissingFileIsFalseUntilItAppearsAndALoadedFileStaysCached() throws Exception {
        Host host = Host.boot();
        File dir = new File(getClass().getResource("/assets/hexcolortext/cnpc_animations/test_wave.json").toURI()).getParentFile();
        File late = new File(dir, "late.json");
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
        assertTrue("served from the cache", CustomNpcPlayerAnimationBridge.play(host.player, "late"));
        assertEquals("late", AnimationData.getData(host.player).animation.nbt.func_74779_i("Name"));
    }
}
