// Stand-in for Minecraft 1.7.10's ModelBiped: the player model. Its setRotationAngles turns the
// head to the look and sets the other parts at rest; render renders each part. Both have the
// order and form that the coremod transformers look for.
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

public class ModelBiped extends ModelBase {
    public ModelRenderer field_78116_c = new ModelRenderer(this); // head
    public ModelRenderer field_78115_e = new ModelRenderer(this); // body
    public ModelRenderer field_78112_f = new ModelRenderer(this); // right arm
    public ModelRenderer field_78113_g = new ModelRenderer(this); // left arm
    public ModelRenderer field_78123_h = new ModelRenderer(this); // right leg
    public ModelRenderer field_78124_i = new ModelRenderer(this); // left leg

    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        func_78087_a(limbSwing, limbSwingAmount, age, headYaw, headPitch, scale, entity);
        field_78116_c.func_78785_a(scale);
        field_78115_e.func_78785_a(scale);
        field_78112_f.func_78785_a(scale);
        field_78113_g.func_78785_a(scale);
        field_78123_h.func_78785_a(scale);
        field_78124_i.func_78785_a(scale);
    }

    /** setRotationAngles */
    public void func_78087_a(float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale, Entity entity) {
        field_78116_c.field_78796_g = (float) Math.toRadians(headYaw);
        field_78116_c.field_78795_f = (float) Math.toRadians(headPitch);
        // Limbs stay at rest here; Minecraft swings them by limb swing and age.
        field_78112_f.field_78795_f = 0.0F;
        field_78113_g.field_78795_f = 0.0F;
        field_78123_h.field_78795_f = 0.0F;
        field_78124_i.field_78795_f = 0.0F;
        field_78115_e.field_78795_f = 0.0F;
    }
}
