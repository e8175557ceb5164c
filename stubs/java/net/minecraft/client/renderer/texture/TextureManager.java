// Stand-in for Minecraft 1.7.10's TextureManager: the stand-in renderer binds nothing; texture
// maps are stitched when loaded.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    /** bindTexture */
    public void func_110577_a(ResourceLocation location) {
    }

    /** loadTextureMap: the atlas is stitched as it loads. */
    public boolean func_130088_a(ResourceLocation location, TextureMap map) {
        map.func_110571_b();
        return true;
    }
}
