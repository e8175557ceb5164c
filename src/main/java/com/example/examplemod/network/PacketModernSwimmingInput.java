/*
 * Sends one step of swimming input from client to server: a sequence number, strafe and forward
 * axes, jump, sneak and sprint flags packed in one byte, and view yaw and pitch. The float values
 * are sanitized at construction, again before writing and again after reading. As a result
 * ModernSwimmingController.acceptInput receives axes in -1..1, pitch in -90..90, yaw in -180..180
 * and never NaN or infinity.
 */
package com.example.examplemod.network;

import com.example.examplemod.server.ModernSwimmingController;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public final class PacketModernSwimmingInput implements IMessage {
    private int sequence;
    private float strafe;
    private float forward;
    private boolean jumping;
    private boolean sneaking;
    private boolean sprinting;
    private float yaw;
    private float pitch;

    public PacketModernSwimmingInput() {}

    public PacketModernSwimmingInput(int sequence, float strafe, float forward, boolean jumping, boolean sneaking, boolean sprinting, float yaw, float pitch) {
        this.sequence = sequence;
        this.strafe = clampInput(strafe);
        this.forward = clampInput(forward);
        this.jumping = jumping;
        this.sneaking = sneaking;
        this.sprinting = sprinting;
        this.yaw = sanitizeAngle(yaw);
        this.pitch = clampPitch(pitch);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        sequence = buf.readInt();
        strafe = clampInput(buf.readFloat());
        forward = clampInput(buf.readFloat());
        // Bit 1 is jumping, bit 2 sneaking and bit 4 sprinting, and higher bits are ignored; for
        // example a byte of 5 means jumping and sprinting.
        int flags = buf.readUnsignedByte();
        jumping = (flags & 1) != 0;
        sneaking = (flags & 2) != 0;
        sprinting = (flags & 4) != 0;
        yaw = sanitizeAngle(buf.readFloat());
        pitch = clampPitch(buf.readFloat());
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(sequence);
        buf.writeFloat(clampInput(strafe));
        buf.writeFloat(clampInput(forward));
        int flags = (jumping ? 1 : 0) | (sneaking ? 2 : 0) | (sprinting ? 4 : 0);
        buf.writeByte(flags);
        buf.writeFloat(sanitizeAngle(yaw));
        buf.writeFloat(clampPitch(pitch));
    }

    public static final class Handler implements IMessageHandler<PacketModernSwimmingInput, IMessage> {
        @Override
        public IMessage onMessage(PacketModernSwimmingInput msg, MessageContext ctx) {
            // Input is forwarded only when the server handler yields a player; the sequence number
            // is passed on unchecked.
            if (msg == null || ctx == null || ctx.getServerHandler() == null) return null;
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            if (player != null) {
                ModernSwimmingController.acceptInput(player, msg.sequence, msg.strafe, msg.forward, msg.jumping, msg.sneaking, msg.sprinting, msg.yaw, msg.pitch);
            }
            return null;
        }
    }

    /**
     * NaN or infinite input becomes 0, and finite values are clamped, so 1.7 becomes 1 and -3
     * becomes -1.
     */
    private static float clampInput(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0.0F;
        return value < -1.0F ? -1.0F : (value > 1.0F ? 1.0F : value);
    }

    private static float clampPitch(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0.0F;
        return value < -90.0F ? -90.0F : (value > 90.0F ? 90.0F : value);
    }

    /**
     * Java's % keeps the dividend's sign, so the remainder lies in (-360, 360) and one turn is
     * added or removed: 540 becomes 180, -270 becomes 90 and 200 becomes -160.
     */
    private static float sanitizeAngle(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0.0F;
        value = value % 360.0F;
        if (value < -180.0F) value += 360.0F;
        if (value > 180.0F) value -= 360.0F;
        return value;
    }
}
