// Stand-in for Minecraft 1.7.10's DamageSource: what dealt damage.
package net.minecraft.util;

import net.minecraft.entity.EntityLivingBase;

public class DamageSource {
    /** causeMobDamage */
    public static DamageSource func_76358_a(EntityLivingBase mob) {
        // The mob is dropped here; Minecraft's version returns an entity damage source that keeps
        // it as the attacker.
        return new DamageSource();
    }
}
