/*
 * Carries the held weapon's coating mode and the player's haki level from server to client, each
 * as one byte. PacketWeaponHakiToggle's handler builds it as its reply. On the client, the handler
 * reaches the client classes only by reflection and schedules a task through func_152344_a. That
 * task calls the static sync(int, int) on VanillaHakiClientState.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/** Server to client: the held weapon's coating mode and the player's haki level. */
public final class PacketWeaponHakiModeSync implements IMessage {
    private byte mode;
    private byte level;

    public PacketWeaponHakiModeSync() {}

    public PacketWeaponHakiModeSync(int mode, int level) {
        // The casts keep only the low 8 bits, so a value outside -128..127 wraps: 200 is stored,
        // sent and read back as -56.
        this.mode = (byte) mode;
        this.level = (byte) level;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        mode = buf.readByte();
        level = buf.readByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(mode);
        buf.writeByte(level);
    }

    public static final class Handler implements IMessageHandler<PacketWeaponHakiModeSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketWeaponHakiModeSync msg, MessageContext ctx) {
            if (msg == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            try {
                // The client classes are looked up by name rather than imported; if any lookup or
                // invoke throws, the Throwable is swallowed and no update happens.
                Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
                Object mc = fmlClient.getMethod("getClient").invoke(fmlClient.getMethod("instance").invoke(null));
                mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs inside the scheduled task; the byte fields are widened back to
                            // int to match sync's parameter types.
                            Class.forName("com.example.examplemod.client.haki.VanillaHakiClientState")
                                    .getMethod("sync", int.class, int.class).invoke(null, (int) msg.mode, (int) msg.level);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            } catch (Throwable ignored) {
            }
            return null;
        }
    }
}
