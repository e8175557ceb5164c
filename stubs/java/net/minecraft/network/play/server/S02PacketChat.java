// Stand-in for Minecraft 1.7.10's S02PacketChat: a chat line for the client.
package net.minecraft.network.play.server;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.util.IChatComponent;

/**
 * Lacks the chat-or-system flag that Minecraft's packet also carries.
 */
public class S02PacketChat extends Packet {
    private final IChatComponent field_148919_a;

    public S02PacketChat(IChatComponent chat) {
        field_148919_a = chat;
    }

    /** getChatComponent */
    public IChatComponent func_148915_c() { return field_148919_a; }

    public void func_148833_a(INetHandler handler) {
        ((NetHandlerPlayClient) handler).func_147251_a(this);
    }
}
