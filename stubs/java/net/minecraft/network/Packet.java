// Stand-in for Minecraft 1.7.10's Packet: something sent over a connection and processed by
// the receiving side's handler.
package net.minecraft.network;

public abstract class Packet {
    /** processPacket */
    public abstract void func_148833_a(INetHandler handler);
}
