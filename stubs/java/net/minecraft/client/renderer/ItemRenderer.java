// Stand-in for Minecraft 1.7.10's ItemRenderer: the stand-in renderer draws nothing.
package net.minecraft.client.renderer;

public class ItemRenderer {
    /** renderItemIn2D */
    public static void func_78439_a(Tessellator t, float maxU, float minV, float minU, float maxV, int width, int height, float thickness) {
    }
}
