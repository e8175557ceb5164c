// Stand-in for Minecraft 1.7.10's ModelRenderer: one posed part of a model; drawing it draws
// nothing.
package net.minecraft.client.model;

public class ModelRenderer {
    public float field_78795_f, field_78796_g, field_78808_h; // rotateAngleX, Y, Z
    public boolean field_78806_j = true; // showModel
    public boolean field_78807_k; // isHidden

    public ModelRenderer(ModelBase model) {
    }

    /** render */
    public void func_78785_a(float scale) {
    }

    /** postRender */
    public void func_78794_c(float scale) {
    }
}
