// Stand-in for Minecraft 1.7.10's TextureMap: the item atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureMap {
    public static final ResourceLocation field_110576_c = new ResourceLocation("textures/atlas/items.png");
}
