/*
 * Sends the legacy totem buff's profile, remaining ticks, maximum ticks and amount to one player.
 * On the client, the handler queues a task that hands them to LegacyTotemBuffHudOverlay.syncBuff.
 * The four ints are written and read in the same order with no clamping, so whatever the server
 * passes reaches the overlay unchanged.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.hud.LegacyTotemBuffHudOverlay;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;

/** Server -> client sync of the player's legacy totem stat buff; a zero amount or time ends it. */
public final class PacketLegacyTotemBuffSync implements IMessage {
    private int profile;
    private int remainingTicks;
    private int maxTicks;
    private int amount;

    public PacketLegacyTotemBuffSync() {}

    public PacketLegacyTotemBuffSync(int profile, int remainingTicks, int maxTicks, int amount) {
        this.profile = profile;
        this.remainingTicks = remainingTicks;
        this.maxTicks = maxTicks;
        this.amount = amount;
    }

    /** Sends the buff state to the player. */
    public static void send(EntityPlayerMP player, int profile, int remainingTicks, int maxTicks, int amount) {
        // Does nothing if the player is null or the network channel has not been created yet, so
        // it can be called before networking is set up without throwing.
        if (player == null || HexFracNet.CHANNEL == null) return;
        HexFracNet.CHANNEL.sendTo(new PacketLegacyTotemBuffSync(profile, remainingTicks, maxTicks, amount), player);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Order must match toBytes: profile, remaining ticks, max ticks, amount.
        profile = buf.readInt();
        remainingTicks = buf.readInt();
        maxTicks = buf.readInt();
        amount = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(profile);
        buf.writeInt(remainingTicks);
        buf.writeInt(maxTicks);
        buf.writeInt(amount);
    }

    public static final class Handler implements IMessageHandler<PacketLegacyTotemBuffSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketLegacyTotemBuffSync msg, MessageContext ctx) {
            // Drops the message if it did not arrive on the client side.
            if (msg == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    LegacyTotemBuffHudOverlay.syncBuff(msg.profile, msg.remainingTicks, msg.maxTicks, msg.amount);
                }
            });
            return null;
        }
    }
}
