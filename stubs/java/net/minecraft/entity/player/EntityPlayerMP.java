// Stand-in for Minecraft 1.7.10's EntityPlayerMP: the server's player, joined to its client
// through its NetHandlerPlayServer; chat it receives goes to that client.
package net.minecraft.entity.player;

import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;

public class EntityPlayerMP extends EntityPlayer {
    public final MinecraftServer field_71133_b;
    public NetHandlerPlayServer field_71135_a;

    public EntityPlayerMP(MinecraftServer server, WorldServer world, String name) {
        super(world, name);
        field_71133_b = server;
    }

    public void func_145747_a(IChatComponent message) {
        if (field_71135_a != null) field_71135_a.func_147359_a(message);
    }

    /** Operators may use every command. */
    public boolean func_70003_b(int permissionLevel, String command) {
        return field_71133_b.isOp(func_70005_c_());
    }
}
