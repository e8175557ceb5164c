// Stand-in for Minecraft 1.7.10's NetHandlerPlayClient: the client's end of its connection.
package net.minecraft.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.INetHandler;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S02PacketChat;

/**
 * Chat that arrives here goes straight into the chat lines, whereas Forge first posts
 * ClientChatReceivedEvent, which can cancel or replace the message.
 */
public class NetHandlerPlayClient implements INetHandler {
    private final Minecraft field_147299_f;
    private final NetworkManager field_147302_e;

    public NetHandlerPlayClient(Minecraft mc, NetworkManager manager) {
        field_147299_f = mc;
        field_147302_e = manager;
        manager.func_150719_a(this);
    }

    /** getNetworkManager */
    public NetworkManager func_147298_b() { return field_147302_e; }

    /** addToSendQueue */
    public void func_147297_a(Packet packet) { field_147302_e.func_150725_a(packet); }

    /** handleChat */
    public void func_147251_a(S02PacketChat packet) {
        field_147299_f.field_71456_v.func_73827_b().func_146227_a(packet.func_148915_c());
    }
}
