// Stand-in for Minecraft 1.7.10's C01PacketChatMessage: a chat line the player typed.
package net.minecraft.network.play.client;

import net.minecraft.network.INetHandler;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.Packet;

public class C01PacketChatMessage extends Packet {
    private final String field_149440_a;

    public C01PacketChatMessage(String message) {
        field_149440_a = message.length() > 100 ? message.substring(0, 100) : message;
    }

    /** getMessage */
    public String func_149439_c() { return field_149440_a; }

    /**
     * Minecraft casts to its server-play handler interface, not class.
     */
    public void func_148833_a(INetHandler handler) {
        ((NetHandlerPlayServer) handler).func_147354_a(this);
    }
}
