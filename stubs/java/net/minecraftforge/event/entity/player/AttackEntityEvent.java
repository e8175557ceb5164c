// Stand-in for Forge's AttackEntityEvent: a player's melee attack on an entity, posted before
// the hit lands; cancelling it stops the hit.
package net.minecraftforge.event.entity.player;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class AttackEntityEvent extends Event {
    public final EntityPlayer entityPlayer;
    public final Entity target;

    public AttackEntityEvent(EntityPlayer player, Entity target) {
        entityPlayer = player;
        this.target = target;
    }
}
