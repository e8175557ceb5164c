/*
 * Carries one player's sword-skill animation state from server to client as eight bytes. Phase,
 * type and power go through the same sanitize and clamp helpers in both the constructor and
 * fromBytes, so the fields hold the same bounded values whether the message was built locally or
 * read off the wire. On the client, the handler does not apply anything itself. It hands a
 * Runnable to func_152344_a, and that task later passes the five values to
 * SwordSkillAnimationController.applyRemote.
 */
package com.example.examplemod.network;

import com.example.examplemod.client.haki.SwordSkillAnimationController;
import com.example.examplemod.haki.SwordSkillAnimationTypes;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;

/**
 * Server -> client: a player's sword-skill animation (entity id, phase, type, power percent,
 * finisher), applied to that player on the client.
 */
public final class PacketSwordSkillAnimationSync implements IMessage {
    private int entityId;
    private int phase;
    private int type;
    private int power;
    private boolean finisher;

    public PacketSwordSkillAnimationSync() {}

    public PacketSwordSkillAnimationSync(int entityId, int phase, int type, int power, boolean finisher) {
        this.entityId = entityId;
        this.phase = SwordSkillAnimationTypes.sanitizePhase(phase);
        this.type = SwordSkillAnimationTypes.sanitizeType(type);
        this.power = PacketSwordSkillAnimationRequest.clampPower(power);
        this.finisher = finisher;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        entityId = buf.readInt();
        // readUnsignedByte yields 0..255, and sanitizing again here means even a malformed packet
        // ends up with values the helpers accept.
        phase = SwordSkillAnimationTypes.sanitizePhase(buf.readUnsignedByte());
        type = SwordSkillAnimationTypes.sanitizeType(buf.readUnsignedByte());
        power = PacketSwordSkillAnimationRequest.clampPower(buf.readUnsignedByte());
        finisher = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Order and widths must match fromBytes exactly: one int, three single bytes and one
        // boolean, 4+1+1+1+1 = 8 bytes.
        buf.writeInt(entityId);
        buf.writeByte(phase);
        buf.writeByte(type);
        buf.writeByte(power);
        buf.writeBoolean(finisher);
    }

    public static final class Handler implements IMessageHandler<PacketSwordSkillAnimationSync, IMessage> {
        @Override
        public IMessage onMessage(final PacketSwordSkillAnimationSync msg, MessageContext ctx) {
            // Returning null sends no reply; a message seen on any side other than the client is
            // dropped.
            if (msg == null || ctx == null || ctx.side == null || !ctx.side.isClient()) return null;
            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                @Override
                public void run() {
                    // msg is final so the task can still read its fields after onMessage has
                    // returned.
                    SwordSkillAnimationController.applyRemote(msg.entityId, msg.phase, msg.type, msg.power, msg.finisher);
                }
            });
            return null;
        }
    }
}
