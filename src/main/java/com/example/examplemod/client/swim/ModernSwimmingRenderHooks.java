package com.example.examplemod.client.swim;

import com.example.examplemod.swim.ModernSwimmingState;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.opengl.GL11;

/**
 * The swim pose, called from the methods ModernSwimmingRenderTransformer patches: the biped's
 * setRotationAngles (arms, legs and body) and JBRA's rotateCorpse (the whole body laid down).
 */
@SideOnly(Side.CLIENT)
public final class ModernSwimmingRenderHooks {
    private static final float PI = (float) Math.PI;

    private ModernSwimmingRenderHooks() {}

    /** Nothing to register: the patched methods call the hooks directly. */
    public static void register() {}

    public static void afterSetRotationAngles(Object model, float limbSwing, float limbSwingAmount, float age,
                                              float headYaw, float headPitch, float scale, Entity entity) {
        if (!(model instanceof ModelBiped) || !(entity instanceof EntityPlayer)) {
            return;
        }
        EntityPlayer player = (EntityPlayer) entity;
        byte mode = ModernSwimmingClientState.getMode(player);
        if (mode == ModernSwimmingState.NONE) {
            return;
        }
        ModelBiped biped = (ModelBiped) model;
        if (mode == ModernSwimmingState.TREADING) {
            // Upright: the arms sweep out and back at the sides, the legs kick slowly.
            float sweep = (float) Math.sin(age * 0.2F);
            pose(biped.field_78112_f, 0.25F * sweep, 0.0F, 0.6F + 0.35F * sweep);
            pose(biped.field_78113_g, 0.25F * sweep, 0.0F, -0.6F - 0.35F * sweep);
            pose(biped.field_78123_h, 0.35F * sweep, 0.0F, 0.08F);
            pose(biped.field_78124_i, -0.35F * sweep, 0.0F, -0.08F);
            pose(biped.field_78115_e, 0.0F, 0.0F, 0.0F);
        } else if (mode == ModernSwimmingState.SWIMMING) {
            // Laid down by the body tilt: the arms pull in turn from overhead back to the hips,
            // the legs flutter and the body rolls with the stroke; sprinting strokes faster.
            float t = age * (ModernSwimmingClientState.isSprintSwimming(player) ? 0.45F : 0.3F);
            float stroke = (float) Math.cos(t);
            float roll = (float) Math.sin(t);
            float kick = 0.3F * (float) Math.cos(t * 2.0F);
            pose(biped.field_78112_f, -PI * 0.5F - PI * 0.5F * stroke, 0.0F, 0.25F * roll);
            pose(biped.field_78113_g, -PI * 0.5F + PI * 0.5F * stroke, 0.0F, 0.25F * roll);
            pose(biped.field_78123_h, kick, 0.0F, 0.0F);
            pose(biped.field_78124_i, -kick, 0.0F, 0.0F);
            pose(biped.field_78115_e, 0.0F, 0.12F * roll, 0.0F);
        } else {
            // Crawling: the arms reach ahead in turn and the legs push, with the walk.
            float step = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
            pose(biped.field_78112_f, -PI * 0.85F + 0.5F * step, 0.0F, 0.1F);
            pose(biped.field_78113_g, -PI * 0.85F - 0.5F * step, 0.0F, -0.1F);
            pose(biped.field_78123_h, 0.4F * step, 0.0F, 0.0F);
            pose(biped.field_78124_i, -0.4F * step, 0.0F, 0.0F);
            pose(biped.field_78115_e, 0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * Called at the end of JBRA's rotateCorpse (body turned to its yaw, feet at the origin): lays a
     * swimming or crawling player face down along the swim direction, following the look pitch
     * while swimming, centred in the 0.6 high hit-box.
     */
    public static void applyJbraWholeBodyRotation(EntityPlayer player, float partialTicks) {
        byte mode = ModernSwimmingClientState.getMode(player);
        if (!ModernSwimmingState.isCompact(mode)) {
            return;
        }
        float pitch = mode == ModernSwimmingState.SWIMMING ? player.field_70125_A : 0.0F;
        GL11.glRotatef(-90.0F - pitch, 1.0F, 0.0F, 0.0F);
        GL11.glTranslatef(0.0F, -0.9F, 0.3F);
    }

    private static void pose(ModelRenderer part, float x, float y, float z) {
        part.field_78795_f = x;
        part.field_78796_g = y;
        part.field_78808_h = z;
    }
}
