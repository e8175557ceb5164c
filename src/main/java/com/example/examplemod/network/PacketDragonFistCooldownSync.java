/*
 * Carries one Dragon Fist method's remaining and maximum cooldown from server to client, and hands
 * them to DragonFistCooldownOverlay when the message arrives on the client side.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.hud.DragonFistCooldownOverlay;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

/** Server -> client: a Dragon Fist method's cooldown, for the HUD. */
public final class PacketDragonFistCooldownSync implements IMessage {
    private String method;
    private int remaining;
    private int max;

    public PacketDragonFistCooldownSync() {}

    /**
     * Clamps on construction and again in fromBytes, so remaining is never negative and max is at
     * least 1. For example, (-3, 0) is sent and received as (0, 1).
     */
    public PacketDragonFistCooldownSync(String method, int remaining, int max) {
        this.method = method == null ? "" : method;
        this.remaining = Math.max(0, remaining);
        this.max = Math.max(1, max);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        method = ByteBufUtils.readUTF8String(buf);
        remaining = Math.max(0, buf.readInt());
        max = Math.max(1, buf.readInt());
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Wire order is the method string, then the two ints; fromBytes must read them in the same
        // order.
        ByteBufUtils.writeUTF8String(buf, method == null ? "" : method);
        buf.writeInt(remaining);
        buf.writeInt(max);
    }

    public static final class Handler implements IMessageHandler<PacketDragonFistCooldownSync, IMessage> {
        @Override
        public IMessage onMessage(PacketDragonFistCooldownSync msg, MessageContext ctx) {
            // Ignores the message unless it was received on the client. The overlay is updated
            // directly from the handler, without scheduling a task.
            if (msg == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            DragonFistCooldownOverlay.sync(msg.method, msg.remaining, msg.max);
            return null;
        }
    }
}
