package com.example.examplemod.server;

import net.minecraft.entity.player.EntityPlayer;

/** Player attribute multipliers read by the mod's movement code. */
public final class HexKamAttributes {
    /**
     * Never instantiated; only the static lookup is used.
     */
    private HexKamAttributes() {}

    /** Swim speed multiplier: nothing in the mod grants swim speed, so it stays at the base 1.0. */
    public static double getSwimSpeedMultiplier(EntityPlayer p) { return 1.0D; }
}
