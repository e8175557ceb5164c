// Stand-in for Minecraft 1.7.10's RenderPlayer: renders a player through the biped model
// (which draws nothing, but runs its posing and part rendering).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.player.EntityPlayer;

public class RenderPlayer {
    public final ModelBiped field_77109_a = new ModelBiped();

    /** doRender */
    public void func_76986_a(EntityPlayer player, double x, double y, double z, float yaw, float partialTicks) {
        // Limb swing stays zero here.
        field_77109_a.func_78088_a(player, 0.0F, 0.0F, player.field_70173_aa + partialTicks,
                player.field_70177_z - player.field_70761_aq, player.field_70125_A, 0.0625F);
    }
}
