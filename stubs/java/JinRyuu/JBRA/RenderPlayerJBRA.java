// Stand-in for JBRA's RenderPlayerJBRA (Dragon Block C's player renderer): rotateCorpse turns the
// player's body to its yaw before the model is drawn (the stand-in GL draws nothing).
package JinRyuu.JBRA;

import net.minecraft.client.entity.AbstractClientPlayer;

import org.lwjgl.opengl.GL11;

public class RenderPlayerJBRA {
    /** rotateCorpse */
    protected void func_77043_a(AbstractClientPlayer player, float age, float yaw, float partialTicks) {
        GL11.glRotatef(180.0F - yaw, 0.0F, 1.0F, 0.0F);
    }
}
