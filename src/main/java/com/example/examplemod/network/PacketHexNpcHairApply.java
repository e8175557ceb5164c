/*
 * Lets a client ask the server to set or clear a hair profile on an entity, then broadcasts the
 * outcome to nearby clients. The message carries an entity id, a clear flag, an NBT profile and a
 * base hair code and type. Its handler queues apply on the server, which checks the target's
 * class-name prefix, its distance from the sender and the sender's edit rights before changing it
 * through HexNpcHairData. After the change it sets a dirty flag in the entity's data and sends a
 * PacketHexNpcHairSync to players within 192 blocks of the target, so their clients mirror the
 * result.
 */
package com.example.examplemod.network;

import com.example.examplemod.npc.hair.HexNpcHairData;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Client -> server: apply a hair profile onto a CustomNPCs target entity.
 */
public class PacketHexNpcHairApply implements IMessage {

    public int entityId;
    public boolean clear;
    public NBTTagCompound profile;
    public String baseHairCode = "";
    public String baseHairType = "base";

    public PacketHexNpcHairApply() {}

    public PacketHexNpcHairApply(int entityId, boolean clear, NBTTagCompound profile) {
        this(entityId, clear, profile, "");
    }

    public PacketHexNpcHairApply(int entityId, boolean clear, NBTTagCompound profile, String baseHairCode) {
        this(entityId, clear, profile, baseHairCode, "base");
    }

    public PacketHexNpcHairApply(int entityId, boolean clear, NBTTagCompound profile, String baseHairCode, String baseHairType) {
        this.entityId = entityId;
        this.clear = clear;
        this.profile = profile == null ? new NBTTagCompound() : profile;
        this.baseHairCode = baseHairCode == null ? "" : baseHairCode;
        // A blank or whitespace-only type falls back to "base"; any other value is trimmed, so "
        // long " becomes "long".
        this.baseHairType = (baseHairType == null || baseHairType.trim().length() == 0) ? "base" : baseHairType.trim();
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        clear = buf.readBoolean();
        profile = ByteBufUtils.readTag(buf);
        if (profile == null) profile = new NBTTagCompound();
        baseHairCode = ByteBufUtils.readUTF8String(buf);
        if (baseHairCode == null) baseHairCode = "";
        // The type is read only if bytes remain, so a buffer that ends after the code leaves the
        // field at its "base" default.
        if (buf.isReadable()) baseHairType = ByteBufUtils.readUTF8String(buf);
        if (baseHairType == null || baseHairType.trim().length() == 0) baseHairType = "base";
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(clear);
        ByteBufUtils.writeTag(buf, profile == null ? new NBTTagCompound() : profile);
        ByteBufUtils.writeUTF8String(buf, baseHairCode == null ? "" : baseHairCode);
        ByteBufUtils.writeUTF8String(buf, baseHairType == null ? "base" : baseHairType);
    }

    public static class Handler implements IMessageHandler<PacketHexNpcHairApply, IMessage> {
        @Override
        public IMessage onMessage(final PacketHexNpcHairApply msg, MessageContext ctx) {
            // The sender comes from field_147369_b of the server handler; without a server handler
            // the message is dropped.
            final EntityPlayerMP player = ctx == null || ctx.getServerHandler() == null ? null : ctx.getServerHandler().field_147369_b;
            if (player == null) return null;
            // apply runs inside the task passed to schedule rather than directly here.
            schedule(new Runnable() {
                @Override
                public void run() {
                    apply(player, msg);
                }
            });
            return null;
        }

        private static void apply(EntityPlayerMP player, PacketHexNpcHairApply msg) {
            if (player == null || msg == null || player.field_70170_p == null) return;
            Entity target = player.field_70170_p.func_73045_a(msg.entityId);
            if (!isCustomNpc(target)) return;
            // The request is rejected when func_70068_e(target) is above 4096, which is 64
            // squared.
            if (player.func_70068_e(target) > 64.0D * 64.0D) return;
            if (!mayEdit(player)) return;

            // A clear only removes hair data; otherwise the profile is normalized and applied,
            // then the base hair setup gets the code and type.
            if (msg.clear) HexNpcHairData.clear(target);
            else HexNpcHairData.apply(target, HexNpcHairData.normalize(msg.profile));
            if (!msg.clear) HexNpcHairData.applyBaseHairSetup(target, msg.baseHairCode, msg.baseHairType);

            try {
                // A failure while writing the HexHairNpcDirty flag is ignored so the broadcast
                // below still happens.
                HexUnifiedNBT.entityData(target).func_74757_a("HexHairNpcDirty", true);
            } catch (Throwable ignored) {
            }

            if (HexFracNet.CHANNEL != null) {
                // A clear broadcasts an empty compound with the clear flag set; otherwise it sends
                // the entity's snapshot taken after the changes above.
                NBTTagCompound state = msg.clear ? new NBTTagCompound() : HexNpcHairData.snapshot(target);
                NetworkRegistry.TargetPoint point = new NetworkRegistry.TargetPoint(
                        target.field_71093_bK, target.field_70165_t, target.field_70163_u, target.field_70161_v, 192.0D);
                HexFracNet.CHANNEL.sendToAllAround(new PacketHexNpcHairSync(target.func_145782_y(), msg.clear, state), point);
            }
        }

        /**
         * Grants editing when func_70003_b(2, "hexnpchair") returns true; otherwise it falls back
         * to field_75098_d of field_71075_bZ. An exception in that second check yields false.
         */
        private static boolean mayEdit(EntityPlayerMP player) {
            if (player == null) return false;
            try {
                if (player.func_70003_b(2, "hexnpchair")) return true;
            } catch (Throwable ignored) {
            }
            try {
                return player.field_71075_bZ != null && player.field_71075_bZ.field_75098_d;
            } catch (Throwable ignored) {
                return false;
            }
        }

        private static boolean isCustomNpc(Entity target) {
            if (target == null) return false;
            String cn = target.getClass().getName();
            // The target qualifies by class-name prefix alone, so any class in the
            // noppes.npcs.entity package or its subpackages passes.
            return cn != null && cn.startsWith("noppes.npcs.entity.");
        }

        /**
         * Looks up func_152344_a, then addScheduledTask, on the server instance and hands it the
         * task. With no server, no method found or a failed invoke, the task runs at once on the
         * current thread.
         */
        private static void schedule(Runnable task) {
            if (task == null) return;
            try {
                Object server = FMLCommonHandler.instance().getMinecraftServerInstance();
                if (server != null) {
                    Method m = null;
                    try { m = server.getClass().getMethod("func_152344_a", Runnable.class); }
                    catch (Throwable ignored) {}
                    if (m == null) {
                        try { m = server.getClass().getMethod("addScheduledTask", Runnable.class); }
                        catch (Throwable ignored) {}
                    }
                    if (m != null) {
                        m.invoke(server, task);
                        return;
                    }
                }
            } catch (Throwable ignored) {
            }
            task.run();
        }
    }
}
