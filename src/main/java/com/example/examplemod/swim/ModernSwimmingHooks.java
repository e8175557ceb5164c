/*
 * Records a swimming pose mode for each player and, when the mode crosses into or out of a compact
 * pose, shrinks the hit-box height and later restores the saved size. setMode finds these
 * crossings and calls enterCompact, which saves the pre-compact dimensions in ORIGINAL_DIMENSIONS.
 * It also calls leaveCompact, which removes those dimensions and reapplies them. applySize prefers
 * a setSize method looked up by reflection, cached once for the class, and otherwise writes the
 * fields directly. canStand and canOccupy build collision boxes from the saved standing
 * dimensions, so they test the full-size box even while the player is shrunk. Both maps are
 * synchronized WeakHashMaps, so entries for players no longer referenced elsewhere can drop out
 * without clear.
 */
package com.example.examplemod.swim;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.AxisAlignedBB;

/**
 * Tracks per-player swimming modes and shrinks the player's hit-box while in a
 * compact pose, restoring the original size when the pose ends.
 */
public final class ModernSwimmingHooks {
    /**
     * Besides the compact hit-box height, this value is the lowest height canOccupy tests and sets
     * the threshold in safeStandingHeight.
     */
    private static final float COMPACT_HEIGHT = 0.60F;
    private static final float COMPACT_EYE_HEIGHT = 0.4F;

    /**
     * NONE is never stored; a missing entry reads as NONE.
     */
    private static final Map<EntityPlayer, Byte> MODES = Collections.synchronizedMap(new WeakHashMap<EntityPlayer, Byte>());
    /**
     * An entry exists only from enterCompact until leaveCompact, and holds the size to restore.
     */
    private static final Map<EntityPlayer, Dimensions> ORIGINAL_DIMENSIONS = Collections.synchronizedMap(new WeakHashMap<EntityPlayer, Dimensions>());
    /**
     * These two fields form a double-checked cache; setSizeResolved becomes true even when no
     * method is found, and a cached null sends applySize straight to the field fallback.
     */
    private static volatile Method setSizeMethod;
    private static volatile boolean setSizeResolved;

    private ModernSwimmingHooks() {
    }

    /** Stores the player's mode and resizes the hit-box when entering or leaving a compact pose. */
    public static void setMode(EntityPlayer player, int rawMode) {
        if (player == null) return;
        // Out-of-range input becomes NONE, so setMode(player, 7) behaves like clearing the mode.
        byte mode = ModernSwimmingState.sanitize(rawMode);
        byte old = getMode(player);
        // An unchanged mode returns early, so the hit-box is not resized again.
        if (old == mode) return;

        boolean wasCompact = ModernSwimmingState.isCompact(old);
        boolean nowCompact = ModernSwimmingState.isCompact(mode);

        if (mode == ModernSwimmingState.NONE) MODES.remove(player);
        else MODES.put(player, mode);

        // Only crossings of the compact boundary resize: TREADING to SWIMMING shrinks, CRAWLING to
        // TREADING restores, and SWIMMING to CRAWLING changes nothing.
        if (!wasCompact && nowCompact) enterCompact(player);
        else if (wasCompact && !nowCompact) leaveCompact(player);
    }

    public static byte getMode(EntityPlayer player) {
        if (player == null) return ModernSwimmingState.NONE;
        Byte value = MODES.get(player);
        return value == null ? ModernSwimmingState.NONE : ModernSwimmingState.sanitize(value.byteValue());
    }

    public static boolean isCompact(EntityPlayer player) {
        return ModernSwimmingState.isCompact(getMode(player));
    }

    /** Caps the eye height at the compact eye level while the player is in a compact pose. */
    public static float adjustEyeHeight(EntityPlayer player, float eyeHeight) {
        if (player == null) return eyeHeight;
        // Math.min keeps an already lower eye height; 1.62 becomes 0.4, while 0.3 stays 0.3.
        return isCompact(player) ? Math.min(COMPACT_EYE_HEIGHT, eyeHeight) : eyeHeight;
    }

    /** Drops the player's mode and restores the original hit-box size. */
    public static void clear(EntityPlayer player) {
        if (player == null) return;
        byte old = getMode(player);
        MODES.remove(player);
        // Restoration also runs when saved dimensions are left over while the stored mode is not
        // compact.
        if (ModernSwimmingState.isCompact(old) || ORIGINAL_DIMENSIONS.containsKey(player)) {
            leaveCompact(player);
        }
    }

    /** True when the normal standing hit-box has clearance at the player's current position. */
    public static boolean canStand(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return true;
        // While compact, these are the saved pre-compact dimensions, so the test uses the full
        // standing box, not the shrunk one.
        Dimensions dimensions = getStandingDimensions(player);
        double halfWidth = dimensions.width * 0.5D;
        AxisAlignedBB standing = AxisAlignedBB.func_72330_a(
            player.field_70165_t - halfWidth,
            player.field_70163_u,
            player.field_70161_v - halfWidth,
            player.field_70165_t + halfWidth,
            player.field_70163_u + dimensions.height,
            player.field_70161_v + halfWidth
        );
        try {
            // An empty list of colliding boxes means the space is clear; on any exception this
            // check answers true, while canOccupy answers false.
            return player.field_70170_p.func_72945_a(player, standing).isEmpty();
        } catch (Throwable ignored) {
            return true;
        }
    }

    /** True when a full-width box of the given height fits at the requested feet position. */
    public static boolean canOccupy(EntityPlayer player, double x, double y, double z, float height) {
        if (player == null || player.field_70170_p == null) return false;
        Dimensions dimensions = getStandingDimensions(player);
        double halfWidth = dimensions.width * 0.5D;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(
            x - halfWidth,
            y,
            z - halfWidth,
            x + halfWidth,
            y + Math.max(COMPACT_HEIGHT, height),
            z + halfWidth
        );
        try {
            return player.field_70170_p.func_72945_a(player, box).isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void enterCompact(EntityPlayer player) {
        if (player == null) return;
        Dimensions original = ORIGINAL_DIMENSIONS.get(player);
        // Reusing existing saved dimensions stops a repeated enter from recording the already
        // shrunk height as the original.
        if (original == null) {
            original = new Dimensions(
                safeWidth(player.field_70130_N),
                safeStandingHeight(player.field_70131_O)
            );
            ORIGINAL_DIMENSIONS.put(player, original);
        }
        applySize(player, original.width, COMPACT_HEIGHT);
    }

    private static void leaveCompact(EntityPlayer player) {
        if (player == null) return;
        // remove both reads and deletes the entry; with nothing saved, no resize happens.
        Dimensions original = ORIGINAL_DIMENSIONS.remove(player);
        if (original == null) return;
        applySize(player, original.width, original.height);
    }

    /**
     * Without a saved entry, the current size is used after the same sanity checks enterCompact
     * applies.
     */
    private static Dimensions getStandingDimensions(EntityPlayer player) {
        Dimensions original = ORIGINAL_DIMENSIONS.get(player);
        if (original != null) return original;
        return new Dimensions(
            safeWidth(player == null ? 0.6F : player.field_70130_N),
            safeStandingHeight(player == null ? 1.8F : player.field_70131_O)
        );
    }

    private static float safeWidth(float width) {
        // Widths outside the range 0.05 to 8 fall back to 0.6.
        return (width > 0.05F && width < 8.0F) ? width : 0.6F;
    }

    private static float safeStandingHeight(float height) {
        // The lower bound is 0.65, so a player already at the compact 0.6 height gets 1.8 instead
        // of having 0.6 saved as the standing height.
        return (height > COMPACT_HEIGHT + 0.05F && height < 16.0F) ? height : 1.8F;
    }

    private static void applySize(EntityPlayer player, float width, float height) {
        if (player == null) return;
        // Skips all work when both values are already within 0.001 of the target.
        if (Math.abs(player.field_70130_N - width) < 0.001F && Math.abs(player.field_70131_O - height) < 0.001F) return;

        Method method = resolveSetSize(player);
        if (method != null) {
            try {
                method.invoke(player, width, height);
                return;
            } catch (Throwable ignored) {
                // Fall through to direct field assignment if reflection is unavailable.
            }
        }

        // Fallback path: assigns the two size fields directly and then calls func_70107_b with the
        // player's current coordinates; any exception is ignored.
        try {
            player.field_70130_N = width;
            player.field_70131_O = height;
            player.func_70107_b(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        } catch (Throwable ignored) {
        }
    }

    private static Method resolveSetSize(EntityPlayer player) {
        if (setSizeResolved) return setSizeMethod;
        synchronized (ModernSwimmingHooks.class) {
            if (setSizeResolved) return setSizeMethod;
            // Tries each name on the runtime class and then on each superclass up to Object; the
            // first match is kept.
            String[] names = new String[]{"setSize", "func_70105_a"};
            Class<?> type = player == null ? EntityPlayer.class : player.getClass();
            while (type != null && type != Object.class && setSizeMethod == null) {
                for (int i = 0; i < names.length && setSizeMethod == null; i++) {
                    try {
                        Method method = type.getDeclaredMethod(names[i], Float.TYPE, Float.TYPE);
                        // setAccessible allows a non-public declared method to be invoked.
                        method.setAccessible(true);
                        setSizeMethod = method;
                    } catch (Throwable ignored) {
                    }
                }
                type = type.getSuperclass();
            }
            // The lookup runs once for the first player passed in, and every later player uses its
            // result.
            setSizeResolved = true;
            return setSizeMethod;
        }
    }

    /**
     * An immutable pair of width and height; one instance is shared as the saved value for a
     * player.
     */
    private static final class Dimensions {
        final float width;
        final float height;

        Dimensions(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
