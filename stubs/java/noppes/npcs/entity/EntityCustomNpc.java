// Stand-in for CustomNPCs' EntityCustomNpc: the NPC entity CustomNPCs spawns.
package noppes.npcs.entity;

import net.minecraft.world.World;

public class EntityCustomNpc extends EntityNPCInterface {
    public EntityCustomNpc(World world) {
        super(world);
    }
}
