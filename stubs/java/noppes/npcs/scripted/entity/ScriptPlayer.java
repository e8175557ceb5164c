// Stand-in for CustomNPCs' ScriptPlayer: the wrapper a CustomNPCs script holds for a player.
package noppes.npcs.scripted.entity;

import net.minecraft.entity.player.EntityPlayerMP;

public class ScriptPlayer extends ScriptEntity {
    public ScriptPlayer(EntityPlayerMP player) {
        super(player);
    }
}
