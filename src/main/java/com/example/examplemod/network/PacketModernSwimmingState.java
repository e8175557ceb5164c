/*
 * Tells clients the swimming mode and sprint flag of one entity. The mode passes through
 * ModernSwimmingState.sanitize on construction, before writing and after reading. It is stored as
 * a byte and widened back to int when handed to the client. The handler acts only on the client
 * side and queues a reflective call to ModernSwimmingClientState.sync, swallowing any failure.
 */
package com.example.examplemod.network;

import com.example.examplemod.swim.ModernSwimmingState;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

public final class PacketModernSwimmingState implements IMessage {
    private int entityId;
    private byte mode;
    private boolean sprinting;

    public PacketModernSwimmingState() {}

    public PacketModernSwimmingState(int entityId, int mode, boolean sprinting) {
        this.entityId = entityId;
        this.mode = ModernSwimmingState.sanitize(mode);
        this.sprinting = sprinting;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        // readByte is signed, giving -128..127, and sanitize decides what mode that becomes.
        mode = ModernSwimmingState.sanitize(buf.readByte());
        sprinting = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        // Sanitizing again here covers the case where the no-argument constructor left the mode at
        // 0.
        buf.writeByte(ModernSwimmingState.sanitize(mode));
        buf.writeBoolean(sprinting);
    }

    public static final class Handler implements IMessageHandler<PacketModernSwimmingState, IMessage> {
        @Override
        public IMessage onMessage(final PacketModernSwimmingState msg, MessageContext ctx) {
            // Messages seen on any side other than the client are dropped.
            if (msg == null || ctx == null || ctx.side != Side.CLIENT) return null;
            try {
                Object mc = getClientMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The client state class is resolved only when the task runs, and any
                            // failure in the lookup or the call is ignored.
                            Class<?> state = Class.forName("com.example.examplemod.client.swim.ModernSwimmingClientState");
                            state.getMethod("sync", int.class, int.class, boolean.class)
                                    .invoke(null, msg.entityId, (int) msg.mode, msg.sprinting);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            } catch (Throwable ignored) {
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
