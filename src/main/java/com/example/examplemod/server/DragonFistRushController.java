/*
 * Keeps one pending Dragon Fist per caster, set off by that caster's next melee hit. arm stores
 * the method, damage, carry flag and an expiry world time; the first call also registers a single
 * listener instance on the Forge bus. onMeleeHit removes the entry whether or not it is used, so
 * each arming fires at most once. Reads and writes of the shared map are synchronized on the
 * class.
 */
package com.example.examplemod.server;

import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.entity.EntityHexDragon;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * Armed Dragon Fist dashes: while a caster's window is open, its next melee hit releases the
 * armed dragon at the entity hit. The window lapses after its ticks.
 */
public final class DragonFistRushController {
    private static final String[] METHODS = {"normal", "rush", "loop", "blast"};
    /**
     * Weak keys let an entity that is referenced nowhere else drop out of the map without an
     * explicit removal.
     */
    private static final Map<EntityLivingBase, Armed> ARMED = new WeakHashMap<EntityLivingBase, Armed>();
    private static boolean registered;

    private static final class Armed {
        final byte attack;
        final float damage;
        final boolean carry;
        final long until;

        Armed(byte attack, float damage, boolean carry, long until) {
            this.attack = attack;
            this.damage = damage;
            this.carry = carry;
            this.until = until;
        }
    }

    private DragonFistRushController() {}

    public static synchronized boolean arm(EntityLivingBase c, byte attack, float damage, int windowTicks, boolean carry) {
        if (c == null || c.field_70170_p == null) return false;
        if (!registered) {
            MinecraftForge.EVENT_BUS.register(new DragonFistRushController());
            registered = true;
        }
        // A later arm replaces an earlier one. With world time 1000 and windowTicks 0, until
        // becomes 1001: a hit at 1001 still fires, one at 1002 does not.
        ARMED.put(c, new Armed(attack, damage, carry, c.field_70170_p.func_82737_E() + Math.max(1, windowTicks)));
        return true;
    }

    @SubscribeEvent
    public void onMeleeHit(AttackEntityEvent event) {
        Armed armed;
        synchronized (DragonFistRushController.class) {
            armed = ARMED.remove(event.entityPlayer);
        }
        if (armed == null || event.entityPlayer.field_70170_p.func_82737_E() > armed.until) return;
        if (!(event.target instanceof EntityLivingBase)) return;
        EntityHexDragon dragon = HexDragonFistAPI.spawn(event.entityPlayer, event.target,
                METHODS[armed.attack & 3], armed.damage, 1.0F, armed.carry);
        // The armed damage already holds the caster's strength and the method's factor.
        if (dragon != null) dragon.setDamage(armed.damage);
    }
}
