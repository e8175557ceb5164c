/*
 * Lets a client report its own sword-skill animation state. The server handler rebuilds it as
 * PacketSwordSkillAnimationSync, tagged with the sender's entity id, and sends it to players
 * within 64 blocks in the sender's dimension. Each numeric value travels as one unsigned byte and
 * is sanitized both when the packet is built and when it is read.
 */
package com.example.examplemod.network;

import com.example.examplemod.haki.SwordSkillAnimationTypes;

import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Client -> server: the sender's sword-skill animation changed (phase, type, power percent,
 * finisher). The server passes it on, for the sender's own entity, to the players around it.
 */
public final class PacketSwordSkillAnimationRequest implements IMessage {
    private static final double RELAY_RANGE = 64.0D;

    private int phase;
    private int type;
    private int power;
    private boolean finisher;

    public PacketSwordSkillAnimationRequest() {}

    public PacketSwordSkillAnimationRequest(int phase, int type, int power, boolean finisher) {
        this.phase = SwordSkillAnimationTypes.sanitizePhase(phase);
        this.type = SwordSkillAnimationTypes.sanitizeType(type);
        this.power = clampPower(power);
        this.finisher = finisher;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Each byte reads as 0 to 255 and is then sanitized, so an unknown phase such as 7 or type
        // such as 9 falls back to 0, and a power of 200 becomes 100.
        phase = SwordSkillAnimationTypes.sanitizePhase(buf.readUnsignedByte());
        type = SwordSkillAnimationTypes.sanitizeType(buf.readUnsignedByte());
        power = clampPower(buf.readUnsignedByte());
        finisher = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // writeByte keeps only the low 8 bits, which is enough because the constructor already
        // limits every value to 100 or less.
        buf.writeByte(phase);
        buf.writeByte(type);
        buf.writeByte(power);
        buf.writeBoolean(finisher);
    }

    static int clampPower(int power) {
        return power < 0 ? 0 : (power > 100 ? 100 : power);
    }

    public static final class Handler implements IMessageHandler<PacketSwordSkillAnimationRequest, IMessage> {
        @Override
        public IMessage onMessage(PacketSwordSkillAnimationRequest msg, MessageContext ctx) {
            // The entity id is taken from the connection's own player, not from the message body.
            if (msg == null || ctx == null || ctx.getServerHandler() == null || HexFracNet.CHANNEL == null) return null;
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            if (player == null || player.field_70170_p == null) return null;
            HexFracNet.CHANNEL.sendToAllAround(
                    new PacketSwordSkillAnimationSync(player.func_145782_y(), msg.phase, msg.type, msg.power, msg.finisher),
                    new NetworkRegistry.TargetPoint(player.field_71093_bK, player.field_70165_t, player.field_70163_u,
                            player.field_70161_v, RELAY_RANGE));
            return null;
        }
    }
}
