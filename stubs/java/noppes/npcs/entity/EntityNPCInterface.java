// Stand-in for CustomNPCs' EntityNPCInterface: an NPC with a display name, its display data and
// its client-update flag.
package noppes.npcs.entity;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;
import noppes.npcs.DataDisplay;

public abstract class EntityNPCInterface extends EntityLivingBase {
    public final DataDisplay display = new DataDisplay(this);
    /** Set when the NPC's data changed and its clients need it again. */
    public boolean updateClient;

    public EntityNPCInterface(World world) {
        super(world);
    }

    public String func_70005_c_() { return "Noppes"; }
}
