/*
 * Server-bound message carrying one int nonce; the handler passes it, together with the sending
 * player, to HakiFinisherController.tryActivate.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.HakiFinisherController;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/** Client input for the haki finisher window, carrying the window's nonce. */
public final class PacketHakiFinisherInput implements IMessage {
    private int nonce;

    public PacketHakiFinisherInput() {}

    public PacketHakiFinisherInput(int nonce) {
        this.nonce = nonce;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        nonce = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(nonce);
    }

    public static final class Handler implements IMessageHandler<PacketHakiFinisherInput, IMessage> {
        @Override
        public IMessage onMessage(PacketHakiFinisherInput msg, MessageContext ctx) {
            // Unlike PacketDailyWeeklyRequest.Handler, this calls tryActivate directly on the
            // thread that delivered the packet without scheduling it; a missing context, server
            // handler or player drops the message.
            if (msg == null || ctx == null || ctx.getServerHandler() == null) return null;
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            if (player != null) HakiFinisherController.tryActivate(player, msg.nonce);
            return null;
        }
    }
}
