// Stand-in for Minecraft 1.7.10's AbstractClientPlayer: a player in the client's world.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public abstract class AbstractClientPlayer extends EntityPlayer {
    public AbstractClientPlayer(World world, String name) {
        super(world, name);
    }

    public void func_145747_a(IChatComponent message) {
    }

    public boolean func_70003_b(int permissionLevel, String command) {
        return permissionLevel <= 0;
    }
}
