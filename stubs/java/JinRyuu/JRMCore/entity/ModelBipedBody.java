// Stand-in for JRMCore's ModelBipedBody (Dragon Block C's player model): a biped that keeps the
// entity it poses and renders each arm through a parent part (Brightarm, Bleftarm) in renderBody.
package JinRyuu.JRMCore.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;

public class ModelBipedBody extends ModelBiped {
    public net.minecraft.entity.Entity Entity;
    public ModelRenderer Brightarm = new ModelRenderer(this);
    public ModelRenderer Bleftarm = new ModelRenderer(this);
    public ModelRenderer rightarm = new ModelRenderer(this);
    public ModelRenderer leftarm = new ModelRenderer(this);

    /** setRotationAngles */
    public void func_78087_a(float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale, net.minecraft.entity.Entity entity) {
        Entity = entity;
        super.func_78087_a(limbSwing, limbSwingAmount, age, headYaw, headPitch, scale, entity);
    }

    public void renderBody(float scale) {
        Brightarm.func_78785_a(scale);
        Bleftarm.func_78785_a(scale);
    }
}
