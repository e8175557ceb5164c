/*
 * Carries one particle line from server to client: the two endpoints, the number of points along
 * it, and the same look parameters as the single-burst packet. On the client, the handler queues a
 * task that passes everything to HexModernParticleRenderer.spawnLine. The point count is the only
 * value checked, through clampPoints, both when the packet is built and when it is read from the
 * wire.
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
 * Server -> client: a whole line of modern particles in one packet (HexModernParticleAPI.spawnLine),
 * 2 to 160 points from the first end to the second.
 */
public final class PacketHexModernParticleLineFX implements IMessage {
    private String id;
    private double x1, y1, z1, x2, y2, z2;
    private int points;
    private float spread, speed, size, alpha;
    private int rgb;
    private int life;
    private boolean additive;

    public PacketHexModernParticleLineFX() {}

    public PacketHexModernParticleLineFX(String id, double x1, double y1, double z1, double x2, double y2, double z2, int points, float spread, float speed, float size, float alpha, int rgb, int life, boolean additive) {
        this.id = id == null ? "" : id;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        // Clamped here so toBytes never writes an out-of-range count from a packet built on the
        // sending side.
        this.points = clampPoints(points);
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
        id = ByteBufUtils.readUTF8String(buf);
        x1 = buf.readDouble();
        y1 = buf.readDouble();
        z1 = buf.readDouble();
        x2 = buf.readDouble();
        y2 = buf.readDouble();
        z2 = buf.readDouble();
        // Clamped again on read so a count from the wire is bounded too; for example, 0 becomes 2
        // and 500 becomes 160.
        points = clampPoints(buf.readInt());
        spread = buf.readFloat();
        speed = buf.readFloat();
        size = buf.readFloat();
        alpha = buf.readFloat();
        rgb = buf.readInt();
        life = buf.readInt();
        additive = buf.readBoolean();
    }

    /**
     * Field order here must match fromBytes exactly: id, first endpoint, second endpoint, points,
     * then the look values and the additive flag.
     */
    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, id == null ? "" : id);
        buf.writeDouble(x1);
        buf.writeDouble(y1);
        buf.writeDouble(z1);
        buf.writeDouble(x2);
        buf.writeDouble(y2);
        buf.writeDouble(z2);
        buf.writeInt(points);
        buf.writeFloat(spread);
        buf.writeFloat(speed);
        buf.writeFloat(size);
        buf.writeFloat(alpha);
        buf.writeInt(rgb);
        buf.writeInt(life);
        buf.writeBoolean(additive);
    }

    /**
     * Bounds the count to the range 2 to 160 inclusive; a value already inside it, such as 40,
     * passes through unchanged.
     */
    private static int clampPoints(int points) {
        return points < 2 ? 2 : (points > 160 ? 160 : points);
    }

    public static final class Handler implements IMessageHandler<PacketHexModernParticleLineFX, IMessage> {
        @Override
        public IMessage onMessage(final PacketHexModernParticleLineFX msg, MessageContext ctx) {
            if (msg == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            // Runs the spawn as a task on the Minecraft client instance rather than directly
            // inside the network handler.
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    HexModernParticleRenderer.spawnLine(msg.id, msg.x1, msg.y1, msg.z1, msg.x2, msg.y2, msg.z2, msg.points,
                            msg.spread, msg.speed, msg.size, msg.alpha, msg.rgb, msg.life, msg.additive);
                }
            });
            return null;
        }
    }
}
