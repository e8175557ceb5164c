// Stand-in for Minecraft 1.7.10's SoundHandler: the stand-in host plays no sound.
package net.minecraft.client.audio;

public class SoundHandler {
    /** playSound */
    public void func_147682_a(ISound sound) {
    }
}
