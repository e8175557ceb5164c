package com.example.examplemod.client.hud;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * The local player's sword-skill charge: which skill type is being charged, for how many ticks,
 * and how many ticks make a full charge. The sword-skill input sets it; the animation reads it.
 */
@SideOnly(Side.CLIENT)
public final class SwordSkillChargeState {
    private static int type, ticks, fullTicks;

    private SwordSkillChargeState() {}

    /** Sets the charge; type 0 ends it. */
    public static void set(int chargeType, int chargeTicks, int chargeFullTicks) {
        type = chargeType;
        ticks = chargeTicks;
        fullTicks = chargeFullTicks;
    }

    public static Snapshot snapshot() {
        Snapshot s = new Snapshot();
        s.type = type;
        s.ticks = ticks;
        s.fullTicks = fullTicks;
        return s;
    }

    public static final class Snapshot {
        public int type, ticks, fullTicks;

        public boolean isActive() {
            return type != 0;
        }
    }
}
