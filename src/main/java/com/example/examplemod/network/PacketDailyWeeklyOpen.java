/*
 * Client-bound message that carries one NBT compound and, on arrival, opens the daily/weekly
 * screen with it. Serialization substitutes an empty compound for null in both directions, so the
 * handler always has data to pass on. The handler reaches the client instance and
 * DailyWeeklyClientHooks.openGui only through reflection. It runs that call on the client thread
 * when one of two scheduling methods can be found.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class PacketDailyWeeklyOpen implements IMessage {

    public NBTTagCompound data;

    public PacketDailyWeeklyOpen() {}

    public PacketDailyWeeklyOpen(NBTTagCompound data) {
        this.data = data == null ? new NBTTagCompound() : data;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        data = ByteBufUtils.readTag(buf);
        // readTag can give null here; swapping in an empty compound means code reading data needs
        // no null check.
        if (data == null) data = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeTag(buf, data == null ? new NBTTagCompound() : data);
    }

    public static class Handler implements IMessageHandler<PacketDailyWeeklyOpen, IMessage> {

        public IMessage onMessage(final PacketDailyWeeklyOpen msg, MessageContext ctx) {
            try {
                if (ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
                final Object mc = getMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    public void run() {
                        try {
                            Class<?> hooks = Class.forName(
                                    "com.example.examplemod.client.DailyWeeklyClientHooks");
                            hooks.getMethod("openGui", NBTTagCompound.class)
                                    .invoke(null, msg.data == null ? new NBTTagCompound() : msg.data);
                        } catch (Throwable t) {
                            System.out.println("[HexColorText] Daily/Weekly GUI open failed: " + t);
                        }
                    }
                });
            } catch (Throwable ignored) {}
            return null;
        }

        private static Object getMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Tries func_152344_a, then addScheduledTask; if neither lookup and call succeeds, the
         * task runs at once on the thread that delivered the packet.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            try {
                mc.getClass().getMethod("func_152344_a", Runnable.class).invoke(mc, task);
                return;
            } catch (Throwable ignored) {}
            try {
                mc.getClass().getMethod("addScheduledTask", Runnable.class).invoke(mc, task);
            } catch (Throwable ignored2) {
                task.run();
            }
        }
    }
}
