// Stand-in for Forge's ServerChatEvent: a chat line a player sent; canceling keeps it from
// being broadcast.
package net.minecraftforge.event;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.entity.player.EntityPlayerMP;

public class ServerChatEvent extends Event {
    public final String message;
    public final EntityPlayerMP player;

    public ServerChatEvent(EntityPlayerMP player, String message) {
        this.message = message;
        this.player = player;
    }
}
