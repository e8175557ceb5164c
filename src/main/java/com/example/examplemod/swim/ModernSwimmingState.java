/*
 * Defines the pose codes 0 to 3; sanitize maps anything outside that range to NONE, SWIMMING and
 * CRAWLING count as compact, and TREADING and SWIMMING count as water states.
 */
package com.example.examplemod.swim;

/** Swimming pose modes. */
public final class ModernSwimmingState {
    public static final byte NONE = 0;
    public static final byte TREADING = 1;
    public static final byte SWIMMING = 2;
    public static final byte CRAWLING = 3;

    private ModernSwimmingState() {
    }

    public static byte sanitize(int mode) {
        return mode < NONE || mode > CRAWLING ? NONE : (byte) mode;
    }

    public static boolean isCompact(int mode) {
        return mode == SWIMMING || mode == CRAWLING;
    }

    public static boolean isWaterState(int mode) {
        return mode == TREADING || mode == SWIMMING;
    }
}
