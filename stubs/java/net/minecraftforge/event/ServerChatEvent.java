// Stand-in for Forge's ServerChatEvent: a chat line a player sent; canceling keeps it from
// being broadcast.
package net.minecraftforge.event;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public class ServerChatEvent extends Event {
    public final String message;
    public final String username;
    public final EntityPlayerMP player;
    public ChatComponentText component;

    public ServerChatEvent(EntityPlayerMP player, String message, ChatComponentText component) {
        this.message = message;
        this.player = player;
        this.username = player.func_70005_c_();
        this.component = component;
    }
}
