/*
 * Carries the parameters of one particle burst from server to client and, on receipt, passes them
 * unchanged to HexModernParticleRenderer.spawn. The wire layout is the id string followed by the
 * fields in declaration order. toBytes and fromBytes must list them in the same order, because
 * nothing else marks where a field starts.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.fxrender.HexModernParticleRenderer;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;

/**
 * Server -> client: a burst of modern particles at a point (HexModernParticleAPI).
 */
public final class PacketHexModernParticleFX implements IMessage {
    private String id;
    private double x, y, z;
    private int count;
    private float spread, speed, size, alpha;
    private int rgb;
    private int life;
    private boolean additive;

    public PacketHexModernParticleFX() {}

    /**
     * Only a null id is replaced, by an empty string. Count, life and the float values are stored
     * without range checks, so no limits are applied here.
     */
    public PacketHexModernParticleFX(String id, double x, double y, double z, int count, float spread, float speed, float size, float alpha, int rgb, int life, boolean additive) {
        this.id = id == null ? "" : id;
        this.x = x;
        this.y = y;
        this.z = z;
        this.count = count;
        this.spread = spread;
        this.speed = speed;
        this.size = size;
        this.alpha = alpha;
        this.rgb = rgb;
        this.life = life;
        this.additive = additive;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Values are taken exactly as the sender wrote them, with no clamping, unlike the line
        // packet's point count.
        id = ByteBufUtils.readUTF8String(buf);
        x = buf.readDouble();
        y = buf.readDouble();
        z = buf.readDouble();
        count = buf.readInt();
        spread = buf.readFloat();
        speed = buf.readFloat();
        size = buf.readFloat();
        alpha = buf.readFloat();
        rgb = buf.readInt();
        life = buf.readInt();
        additive = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, id == null ? "" : id);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeInt(count);
        buf.writeFloat(spread);
        buf.writeFloat(speed);
        buf.writeFloat(size);
        buf.writeFloat(alpha);
        buf.writeInt(rgb);
        buf.writeInt(life);
        buf.writeBoolean(additive);
    }

    public static final class Handler implements IMessageHandler<PacketHexModernParticleFX, IMessage> {
        @Override
        public IMessage onMessage(final PacketHexModernParticleFX msg, MessageContext ctx) {
            if (msg == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            // The spawn is wrapped in a Runnable and queued on the Minecraft client instance
            // instead of running inside onMessage, which FML calls on the network thread. msg is
            // final so the anonymous class can capture it.
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    HexModernParticleRenderer.spawn(msg.id, msg.x, msg.y, msg.z, msg.count, msg.spread, msg.speed,
                            msg.size, msg.alpha, msg.rgb, msg.life, msg.additive);
                }
            });
            return null;
        }
    }
}
