/*
 * Handles the client's haki-key press on the server; the message carries no payload. The handler
 * takes the held item and flips its coating between off (0) and the highest mode the player may
 * use, writing the result to the stack with WeaponHakiHelper.setMode. It then returns a
 * PacketWeaponHakiModeSync that the channel sends back to the same player.
 */
package com.example.examplemod.network;

import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;

/** The haki key: toggles the held weapon's coating; the server answers with the mode and level. */
public final class PacketWeaponHakiToggle implements IMessage {
    public PacketWeaponHakiToggle() {}

    @Override
    public void fromBytes(ByteBuf buf) {}

    @Override
    public void toBytes(ByteBuf buf) {}

    public static final class Handler implements IMessageHandler<PacketWeaponHakiToggle, IMessage> {
        @Override
        public IMessage onMessage(PacketWeaponHakiToggle msg, MessageContext ctx) {
            if (msg == null || ctx == null || ctx.getServerHandler() == null) return null;
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            ItemStack held = player == null ? null : player.func_70694_bm();
            // With an empty hand or an item that cannot take the coating, nothing changes and no
            // reply is sent.
            if (held == null || !WeaponHakiHelper.canApply(held)) return null;

            // On at the highest mode the player's level allows, or off.
            int mode = WeaponHakiHelper.getMode(held) > 0 ? 0 : WeaponHakiHelper.clampModeForPlayer(player, 3);
            WeaponHakiHelper.setMode(held, mode);
            return new PacketWeaponHakiModeSync(mode, WeaponHakiHelper.getPlayerHakiLevel(player));
        }
    }
}
