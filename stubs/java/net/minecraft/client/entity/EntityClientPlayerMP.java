// Stand-in for Minecraft 1.7.10's EntityClientPlayerMP: the local player of a connected
// client; what it says goes to the server.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.world.World;

public class EntityClientPlayerMP extends EntityPlayerSP {
    public final NetHandlerPlayClient field_71174_a;

    public EntityClientPlayerMP(Minecraft mc, World world, String name, NetHandlerPlayClient netHandler) {
        super(mc, world, name);
        field_71174_a = netHandler;
    }

    /** sendChatMessage */
    public void func_71165_d(String message) {
        field_71174_a.func_147297_a(new C01PacketChatMessage(message));
    }
}
