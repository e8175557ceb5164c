package com.example.examplemod.server;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHakiFinisherWindowSync;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * Server side of the Haki finisher timing window: a sword skill opens a window for a player,
 * the client answers with one right-click carrying the window's nonce, and the skill is told
 * whether the press landed in the perfect zone. Windows that run out close on their own.
 */
public final class HakiFinisherController {

    /** What the skill that opened a window does with an accepted press. */
    public interface Outcome {
        void onActivate(EntityPlayerMP player, boolean perfect);
    }

    private static final Map<EntityPlayerMP, Window> WINDOWS = new WeakHashMap<EntityPlayerMP, Window>();
    private static int lastNonce;

    private HakiFinisherController() {}

    /**
     * Opens (or replaces) the player's window for {@code totalTicks} ticks with the perfect zone
     * from {@code perfectStart} to {@code perfectEnd} (ticks since opening) and returns its nonce.
     */
    public static synchronized int open(EntityPlayerMP p, int totalTicks, int perfectStart, int perfectEnd,
                                        int style, String techniqueName, Outcome outcome) {
        if (p == null) return 0;
        if (++lastNonce == 0) lastNonce = 1;
        Window w = new Window();
        w.nonce = lastNonce;
        w.totalTicks = Math.max(1, totalTicks);
        w.perfectStart = Math.max(0, perfectStart);
        w.perfectEnd = Math.max(w.perfectStart, perfectEnd);
        w.outcome = outcome;
        WINDOWS.put(p, w);
        send(p, new PacketHakiFinisherWindowSync(true, w.nonce, w.totalTicks, w.perfectStart, w.perfectEnd,
                style, techniqueName));
        return w.nonce;
    }

    /** For scripts, which cannot hand over a callback: the player is told how the press landed. */
    public static int open(EntityPlayerMP p, int totalTicks, int perfectStart, int perfectEnd,
                           int style, String techniqueName) {
        return open(p, totalTicks, perfectStart, perfectEnd, style, techniqueName, new Outcome() {
            @Override
            public void onActivate(EntityPlayerMP player, boolean perfect) {
                player.func_145747_a(new ChatComponentText(perfect
                        ? "\u00A77[Haki] \u00A76Perfect final slash!" : "\u00A77[Haki] \u00A7fFinal slash."));
            }
        });
    }

    public static synchronized void tick(EntityPlayerMP p) {
        Window w = WINDOWS.get(p);
        if (w == null) return;
        if (++w.age > w.totalTicks) close(p, w);
    }

    /** The client's right-click: counts once, only for the open window's nonce, while it lasts. */
    public static void tryActivate(EntityPlayerMP p, int nonce) {
        Window w;
        synchronized (HakiFinisherController.class) {
            w = WINDOWS.get(p);
            if (w == null || nonce != w.nonce) return;
            close(p, w);
        }
        if (w.outcome != null) w.outcome.onActivate(p, w.age >= w.perfectStart && w.age <= w.perfectEnd);
    }

    private static void close(EntityPlayerMP p, Window w) {
        WINDOWS.remove(p);
        send(p, new PacketHakiFinisherWindowSync(false, w.nonce, 0, 0, 0, 0, ""));
    }

    private static void send(EntityPlayerMP p, PacketHakiFinisherWindowSync packet) {
        if (HexFracNet.CHANNEL != null) HexFracNet.CHANNEL.sendTo(packet, p);
    }

    private static final class Window {
        int nonce;
        int age;
        int totalTicks;
        int perfectStart;
        int perfectEnd;
        Outcome outcome;
    }
}
