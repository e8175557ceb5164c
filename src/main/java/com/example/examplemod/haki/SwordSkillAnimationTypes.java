package com.example.examplemod.haki;

/**
 * Sword-skill animation phases (0 idle, 1 charge, 2 cast, 3 impact) and types (0 none, 1 to 7),
 * the finisher HUD style (0 to 7) each type is drawn in, the one of its own number, and how long
 * its cast and impact last. A finisher plays half as long again.
 */
public final class SwordSkillAnimationTypes {
    private static final int MAX_TYPE = 7;
    private static final int[] CAST_TICKS = {10, 8, 12, 10, 14, 12, 16, 18};
    private static final int[] IMPACT_TICKS = {8, 6, 10, 8, 12, 10, 12, 14};

    private SwordSkillAnimationTypes() {}

    public static int sanitizeType(int t) {
        return t < 0 || t > MAX_TYPE ? 0 : t;
    }

    public static int sanitizePhase(int p) {
        return p < 0 || p > 3 ? 0 : p;
    }

    public static int styleForType(int t) {
        return sanitizeType(t);
    }

    public static int castDuration(int t, boolean finisher) {
        return lengthen(CAST_TICKS[sanitizeType(t)], finisher);
    }

    public static int impactDuration(int t, boolean finisher) {
        return lengthen(IMPACT_TICKS[sanitizeType(t)], finisher);
    }

    private static int lengthen(int ticks, boolean finisher) {
        return finisher ? ticks + ticks / 2 : ticks;
    }
}
