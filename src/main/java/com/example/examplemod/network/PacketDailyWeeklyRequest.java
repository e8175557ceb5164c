/*
 * Server-bound message holding one requested view byte; on receipt, DailyWeeklyService.openFor
 * opens that view for the sending player. The view passes through
 * DailyWeeklySnapshot.normalizeView when the packet is built and again in the handler. The handler
 * queues the work on the server when a scheduling method can be found. Otherwise it runs the work
 * straight away on the thread that delivered the packet.
 */
package com.example.examplemod.network;

import com.example.examplemod.dailyweekly.DailyWeeklyService;
import com.example.examplemod.dailyweekly.DailyWeeklySnapshot;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Server-bound request to open the daily/weekly view for the sending player.
 */
public class PacketDailyWeeklyRequest implements IMessage {

    public byte requestedView;

    public PacketDailyWeeklyRequest() {}

    public PacketDailyWeeklyRequest(int requestedView) {
        this.requestedView = (byte) DailyWeeklySnapshot.normalizeView(requestedView);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        requestedView = buf.readByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeByte(requestedView);
    }

    public static class Handler implements IMessageHandler<PacketDailyWeeklyRequest, IMessage> {

        public IMessage onMessage(final PacketDailyWeeklyRequest msg, MessageContext ctx) {
            final EntityPlayerMP player = ctx == null || ctx.getServerHandler() == null
                    ? null : ctx.getServerHandler().field_147369_b;
            if (player == null || msg == null) return null;

            // readByte is signed, so the received value can be anything from -128 to 127, whatever
            // the sender built; normalizing again here limits openFor to values normalizeView
            // returns.
            final int view = DailyWeeklySnapshot.normalizeView(msg.requestedView);
            final Runnable task = new Runnable() {
                public void run() {
                    DailyWeeklyService.openFor(player, view);
                }
            };
            // A false result means no scheduling call went through, so the task runs inline.
            if (!schedule(task)) task.run();
            return null;
        }

        /**
         * Returns true only after a scheduling call went through. It looks for
         * addScheduledTask(Runnable), then func_152344_a(Runnable), then
         * addScheduledTask(Callable) with the task wrapped. A missing server, no matching method
         * or any exception from lookup or invoke yields false.
         */
        private static boolean schedule(final Runnable task) {
            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server == null) return false;
                Method method = null;
                try {
                    method = server.getClass().getMethod("addScheduledTask", Runnable.class);
                } catch (Throwable ignored) {}
                if (method == null) {
                    try {
                        method = server.getClass().getMethod("func_152344_a", Runnable.class);
                    } catch (Throwable ignored) {}
                }
                if (method != null) {
                    method.invoke(server, task);
                    return true;
                }
                try {
                    method = server.getClass().getMethod("addScheduledTask", Callable.class);
                } catch (Throwable ignored) { return false; }
                method.invoke(server, new Callable<Object>() {
                    public Object call() { task.run(); return null; }
                });
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }
    }
}
