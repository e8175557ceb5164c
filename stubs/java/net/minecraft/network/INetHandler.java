// Stand-in for Minecraft 1.7.10's INetHandler: the side that processes a connection's packets.
package net.minecraft.network;

public interface INetHandler {
}
