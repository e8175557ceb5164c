/*
 * Carries the state of a timed finisher prompt from server to client and hands it to a client
 * overlay class that is looked up by name. Values are clamped in the constructor and again in
 * fromBytes, so after decoding totalTicks and perfectStart are at least 0, perfectEnd is at least
 * perfectStart, and style lies in 0..7. The handler ignores anything not received on the client
 * side. It gets the client object through FMLClientHandler by reflection and queues a task that
 * passes all seven fields to the overlay's static sync method.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/**
 * Server -> client sync for the Haki finisher timing prompt.
 */
public final class PacketHakiFinisherWindowSync implements IMessage {
    private boolean open;
    private int nonce;
    private int totalTicks;
    private int perfectStart;
    private int perfectEnd;
    private int style;
    private String techniqueName;

    public PacketHakiFinisherWindowSync() {}

    public PacketHakiFinisherWindowSync(boolean open, int nonce, int totalTicks, int perfectStart, int perfectEnd, int style, String techniqueName) {
        this.open = open;
        this.nonce = nonce;
        this.totalTicks = Math.max(0, totalTicks);
        this.perfectStart = Math.max(0, perfectStart);
        // perfectEnd is clamped against the already clamped perfectStart, so this must follow the
        // line above; for example a start of -5 and an end of -2 both become 0.
        this.perfectEnd = Math.max(this.perfectStart, perfectEnd);
        // Keeping style within 0..7 lets it fit the single byte that toBytes writes.
        this.style = Math.max(0, Math.min(7, style));
        this.techniqueName = techniqueName == null ? "" : techniqueName;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        open = buf.readBoolean();
        nonce = buf.readInt();
        totalTicks = Math.max(0, buf.readInt());
        perfectStart = Math.max(0, buf.readInt());
        perfectEnd = Math.max(perfectStart, buf.readInt());
        // readUnsignedByte yields 0..255, so any byte above 7 is reduced to 7 here.
        style = Math.max(0, Math.min(7, buf.readUnsignedByte()));
        techniqueName = ByteBufUtils.readUTF8String(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The write order must match fromBytes field by field; the technique name goes last, and a
        // null name is sent as an empty string.
        buf.writeBoolean(open);
        buf.writeInt(nonce);
        buf.writeInt(totalTicks);
        buf.writeInt(perfectStart);
        buf.writeInt(perfectEnd);
        buf.writeByte(style);
        ByteBufUtils.writeUTF8String(buf, techniqueName == null ? "" : techniqueName);
    }

    public static final class Handler implements IMessageHandler<PacketHakiFinisherWindowSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketHakiFinisherWindowSync msg, MessageContext ctx) {
            // Only client-side receipt does anything; a null message or context is dropped the
            // same way.
            if (msg == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            try {
                Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The overlay class is resolved only when the task runs, and a failed
                            // lookup or invocation is printed and swallowed rather than thrown.
                            Class<?> hud = Class.forName("com.example.examplemod.client.hud.HakiFinisherWindowOverlay");
                            hud.getMethod("sync", boolean.class, int.class, int.class, int.class, int.class, int.class, String.class)
                                    .invoke(null, msg.open, msg.nonce, msg.totalTicks, msg.perfectStart, msg.perfectEnd, msg.style, msg.techniqueName);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Haki finisher HUD sync failed: " + t);
                        }
                    }
                });
            } catch (Throwable t) {
                System.out.println("[HexColorText] Haki finisher HUD scheduling failed: " + t);
            }
            return null;
        }

        private static Object getClientMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a, then addScheduledTask, on the client object; if neither can be
         * found or invoked, the task runs at once on the calling thread.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Class<?> mcCls = mc.getClass();
            try {
                mcCls.getMethod("func_152344_a", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored) {
                try {
                    mcCls.getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
                } catch (Throwable ignored2) {
                    task.run();
                }
            }
        }
    }
}
