/*
 * Delivers one entity's hair state from server to client. It carries an entity id, a clear flag
 * and an NBT profile, which is never null after the three-argument constructor or after decoding.
 * The handler queues a task on the client that calls the static applyClientSync of HexNpcHairHooks
 * by reflection. Errors at every step are swallowed without output, so a failed sync leaves the
 * client unchanged and logs nothing.
 */
package com.example.examplemod.network;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;

import net.minecraft.nbt.NBTTagCompound;

/**
 * Server -> client sync for one CustomNPCs entity hair profile.
 */
public class PacketHexNpcHairSync implements IMessage {

    public int entityId;
    public boolean clear;
    public NBTTagCompound profile;

    public PacketHexNpcHairSync() {}

    public PacketHexNpcHairSync(int entityId, boolean clear, NBTTagCompound profile) {
        this.entityId = entityId;
        this.clear = clear;
        this.profile = profile == null ? new NBTTagCompound() : profile;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        clear = buf.readBoolean();
        profile = ByteBufUtils.readTag(buf);
        // A missing tag becomes an empty compound, so the client hook is not handed null by this
        // path.
        if (profile == null) profile = new NBTTagCompound();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(clear);
        ByteBufUtils.writeTag(buf, profile == null ? new NBTTagCompound() : profile);
    }

    public static class Handler implements IMessageHandler<PacketHexNpcHairSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketHexNpcHairSync msg, MessageContext ctx) {
            try {
                Object mc = getMinecraft();
                if (mc == null) return null;
                runOnClientThread(mc, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The hooks class is resolved only when the task runs, and any lookup
                            // or call failure is ignored.
                            Class<?> hooks = Class.forName("com.example.examplemod.client.HexNpcHairHooks");
                            hooks.getMethod("applyClientSync", int.class, boolean.class, NBTTagCompound.class)
                                    .invoke(null, msg.entityId, msg.clear, msg.profile);
                        } catch (Throwable ignored) {
                        }
                    }
                });
            } catch (Throwable ignored) {
            }
            return null;
        }

        private static Object getMinecraft() throws Exception {
            Class<?> fmlClient = Class.forName("cpw.mods.fml.client.FMLClientHandler");
            Object inst = fmlClient.getMethod("instance").invoke(null);
            return fmlClient.getMethod("getClient").invoke(inst);
        }

        /**
         * Resolves func_152344_a first, then addScheduledTask; if neither exists, the task runs
         * now. An exception from invoke reaches the catch in onMessage and is dropped there.
         */
        private static void runOnClientThread(Object mc, Runnable task) throws Exception {
            Method m = null;
            try { m = mc.getClass().getMethod("func_152344_a", Runnable.class); }
            catch (Throwable ignored) {}
            if (m == null) {
                try { m = mc.getClass().getMethod("addScheduledTask", Runnable.class); }
                catch (Throwable ignored) {}
            }
            if (m != null) m.invoke(mc, task);
            else task.run();
        }
    }
}
