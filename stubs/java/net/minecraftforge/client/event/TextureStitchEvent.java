// Stand-in for Forge's TextureStitchEvent: posted on MinecraftForge.EVENT_BUS when a texture
// atlas is stitched; Pre comes before the sprites are laid out, so icons can still be registered.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.client.renderer.texture.TextureMap;

public class TextureStitchEvent extends Event {
    public final TextureMap map;

    public TextureStitchEvent(TextureMap map) {
        this.map = map;
    }

    public static class Pre extends TextureStitchEvent {
        public Pre(TextureMap map) {
            super(map);
        }
    }
}
