// Stand-in for FML's FMLProxyPacket: a mod channel's bytes on the connection.
package cpw.mods.fml.common.network.internal;

import cpw.mods.fml.common.network.NetworkRegistry;

import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;

public class FMLProxyPacket extends Packet {
    /**
     * Holds a byte array, while FML's FMLProxyPacket holds a Netty ByteBuf.
     */
    private final byte[] payload;
    private final String channel;

    public FMLProxyPacket(byte[] payload, String channel) {
        this.payload = payload;
        this.channel = channel;
    }

    public String channel() { return channel; }

    public byte[] payload() { return payload; }

    public void func_148833_a(INetHandler handler) {
        NetworkRegistry.INSTANCE.channel(channel).receive(payload, handler);
    }
}
