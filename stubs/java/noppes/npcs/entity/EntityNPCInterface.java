// Stand-in for CustomNPCs' EntityNPCInterface: an NPC with a display name.
package noppes.npcs.entity;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public abstract class EntityNPCInterface extends EntityLivingBase {
    public EntityNPCInterface(World world) {
        super(world);
    }

    public String func_70005_c_() { return "Noppes"; }
}
