// Stand-in for Minecraft 1.7.10's NetworkManager: one end of an in-memory connection. What one
// end sends waits in the other end's queue until that side processes it on its tick.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

public class NetworkManager {
    private NetworkManager remote;
    private INetHandler handler;
    public final List<Packet> inbound = new ArrayList<Packet>();

    /** Two joined ends of a local connection. */
    public static NetworkManager[] localPair() {
        NetworkManager a = new NetworkManager();
        NetworkManager b = new NetworkManager();
        a.remote = b;
        b.remote = a;
        return new NetworkManager[] {a, b};
    }

    /** setNetHandler */
    public void func_150719_a(INetHandler handler) { this.handler = handler; }

    /** sendPacket */
    public void func_150725_a(Packet packet) {
        if (remote != null) remote.inbound.add(packet);
    }

    /** processReceivedPackets: only an end with a handler processes its queue. */
    public void func_74428_b() {
        if (handler == null) return;
        while (!inbound.isEmpty()) inbound.remove(0).func_148833_a(handler);
    }
}
