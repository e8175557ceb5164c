// Stand-in for Minecraft 1.7.10's NetHandlerPlayServer: the server's end of a player's
// connection; chat lines the player types reach the server here.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.network.play.server.S02PacketChat;
import net.minecraft.util.IChatComponent;

public class NetHandlerPlayServer implements INetHandler {
    public final NetworkManager field_147371_a;
    public EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(NetworkManager manager, EntityPlayerMP player) {
        field_147371_a = manager;
        field_147369_b = player;
        player.field_71135_a = this;
        manager.func_150719_a(this);
    }

    /** sendPacket */
    public void func_147359_a(Packet packet) {
        field_147371_a.func_150725_a(packet);
    }

    public void func_147359_a(IChatComponent chat) {
        func_147359_a(new S02PacketChat(chat));
    }

    /** processChatMessage */
    public void func_147354_a(C01PacketChatMessage packet) {
        field_147369_b.field_71133_b.handleChat(field_147369_b, packet.func_149439_c());
    }
}
