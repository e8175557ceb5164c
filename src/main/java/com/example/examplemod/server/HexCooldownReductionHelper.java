/*
 * Non-positive ticks pass through unchanged; otherwise the stored percent is clamped to 0..100, so
 * the result never exceeds the input and can reach 0.
 */
package com.example.examplemod.server;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;

/** Shortens skill cooldowns by the cooldown reduction percent kept in the entity's data. */
public final class HexCooldownReductionHelper {
    private static final String KEY_REDUCTION_PERCENT = "HexCooldownReduction";

    private HexCooldownReductionHelper() {}

    public static int applyCooldownReduction(EntityLivingBase e, int ticks) {
        if (ticks <= 0) return ticks;
        NBTTagCompound tag = HexUnifiedNBT.entityData(e);
        double percent = tag == null ? 0.0D : Math.max(0.0D, Math.min(100.0D, tag.func_74769_h(KEY_REDUCTION_PERCENT)));
        // Rounded to nearest: 45 ticks at 30% gives 45 * 70 / 100 = 31.5, which becomes 32.
        return (int) Math.round(ticks * (100.0D - percent) / 100.0D);
    }
}
