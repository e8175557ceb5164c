// Stand-in for Minecraft 1.7.10's Tessellator: the stand-in renderer draws nothing.
package net.minecraft.client.renderer;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();

    public void func_78382_b() {}

    public void func_78374_a(double x, double y, double z, double u, double v) {}

    /** setColorRGBA_F */
    public void func_78369_a(float r, float g, float b, float a) {}

    public int func_78381_a() { return 0; }
}
