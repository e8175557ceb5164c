/*
 * Drives per-player swimming on the side where the world's field_72995_K flag is false. Input
 * packets are sanitised and stored per player. Each tick call then picks a mode (NONE, SWIMMING,
 * TREADING or CRAWLING), steers the player's motion for that mode and sends the mode and sprint
 * flag to nearby clients when it changes, and also every 20 ticks. State lives in a weak map
 * locked on STATES for lookups; each entry's input fields are locked on the entry, so input writes
 * and tick reads do not interleave. clear drops a player's entry and sends a final NONE, while
 * applyPredictedMotion runs the same swim physics from explicit input without any stored state.
 */
package com.example.examplemod.server;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketModernSwimmingState;
import com.example.examplemod.swim.ModernSwimmingHooks;
import com.example.examplemod.swim.ModernSwimmingState;

import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.MathHelper;

public final class ModernSwimmingController {
    /**
     * Weak keys let an entry vanish once the player object is no longer referenced elsewhere;
     * every read, insert and remove here happens inside synchronized (STATES).
     */
    private static final Map<EntityPlayerMP, SwimRuntime> STATES = new WeakHashMap<EntityPlayerMP, SwimRuntime>();

    /**
     * Base target speeds, multiplied by the swim attribute multiplier; horizontal motion may reach
     * 1.18 times the result before it is capped.
     */
    private static final double NORMAL_SWIM_SPEED = 0.115D;
    private static final double SPRINT_SWIM_SPEED = 0.165D;
    /**
     * Fraction of the gap between current and desired motion closed per tick: from 0 toward a
     * desired 0.115 at 0.22, one tick gives 0.0253.
     */
    private static final double NORMAL_ACCELERATION = 0.22D;
    private static final double SPRINT_ACCELERATION = 0.30D;
    private static final double MAX_VERTICAL_SPEED = 0.23D;
    /**
     * Stored input older than this many world ticks is ignored, and snapshotInput estimates input
     * from the player instead.
     */
    private static final long INPUT_TIMEOUT_TICKS = 12L;
    /**
     * While the mode is not NONE, the state is resent at least this often even if nothing changed.
     */
    private static final long STATE_REFRESH_TICKS = 20L;

    private ModernSwimmingController() {}

    public static void acceptInput(EntityPlayerMP player,
                                   int sequence,
                                   float strafe,
                                   float forward,
                                   boolean jumping,
                                   boolean sneaking,
                                   boolean sprinting,
                                   float yaw,
                                   float pitch) {
        // Same guard as tick: with no world, or when field_72995_K is set, input is not recorded.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        SwimRuntime state = getOrCreate(player);
        synchronized (state) {
            // Drop stale or duplicate packets; a large backwards jump is treated as a sequence wrap.
            if (state.hasSequence && sequence <= state.lastSequence && state.lastSequence - sequence < 1_000_000) {
                // With lastSequence 100, sequence 100 or 90 is dropped, while -2,000,000,000
                // differs by more than 1,000,000 and is accepted as a wrap.
                return;
            }

            state.hasSequence = true;
            state.lastSequence = sequence;
            // Axes are limited to [-1, 1] and pitch to [-90, 90]; NaN or infinite values become 0
            // in clamp.
            state.input.strafe = clamp(strafe, -1.0F, 1.0F);
            state.input.forward = clamp(forward, -1.0F, 1.0F);
            state.input.jumping = jumping;
            state.input.sneaking = sneaking;
            state.input.sprinting = sprinting;
            state.input.yaw = sanitizeYaw(yaw);
            state.input.pitch = clamp(pitch, -90.0F, 90.0F);
            // The world-time stamp is what snapshotInput compares against to decide whether this
            // input is still current.
            state.lastInputTick = player.field_70170_p.func_82737_E();
        }
    }

    public static void tick(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        boolean inWater = safeInWater(player);
        SwimRuntime state = getExisting(player);
        // Out of water, a player with no entry needs nothing, so tick itself creates an entry only
        // when the player is in water.
        if (state == null) {
            if (!inWater) return;
            state = getOrCreate(player);
        }

        long now = player.field_70170_p.func_82737_E();
        InputSnapshot input = snapshotInput(player, state, now);
        byte previousMode = state.mode;
        byte nextMode = determineMode(player, state, input, inWater);
        // Sprint swimming needs SWIMMING plus either the input's sprint flag or the player's own
        // func_70051_ag result.
        boolean nextSprintSwimming = nextMode == ModernSwimmingState.SWIMMING
                && (input.sprinting || safeIsSprinting(player));

        // The hook hears only real changes, using previousMode captured before state.mode is
        // overwritten.
        if (previousMode != nextMode) {
            ModernSwimmingHooks.setMode(player, nextMode);
        }

        state.mode = nextMode;
        state.sprintSwimming = nextSprintSwimming;

        if (nextMode == ModernSwimmingState.SWIMMING) {
            applySwimMotion(player, input, nextSprintSwimming);
            applyWaterExitAssist(player, input);
        } else if (nextMode == ModernSwimmingState.TREADING) {
            applyTreadingControl(player, input);
        } else if (nextMode == ModernSwimmingState.CRAWLING) {
            applyCrawlLimits(player);
        }

        // Sends on a mode change, on a sprint flag differing from the last one sent, or on the
        // periodic refresh. The initial lastSyncTick of Long.MIN_VALUE / 4 makes the first refresh
        // check true without overflowing.
        boolean shouldSync = previousMode != nextMode
                || state.lastSyncedSprint != nextSprintSwimming
                || (nextMode != ModernSwimmingState.NONE
                    && now - state.lastSyncTick >= STATE_REFRESH_TICKS);
        if (shouldSync) {
            syncState(player, state);
            state.lastSyncTick = now;
            state.lastSyncedSprint = nextSprintSwimming;
        }

        // Leaving for NONE discards the entry; if the mode changed, the NONE packet has already
        // gone out above.
        if (nextMode == ModernSwimmingState.NONE) {
            synchronized (STATES) {
                STATES.remove(player);
            }
        }
    }

    /**
     * The hook's clear always runs, but a NONE packet with sprint off is sent only if an entry
     * existed and the world's field_72995_K flag is false.
     */
    public static void clear(EntityPlayerMP player) {
        if (player == null) return;
        SwimRuntime removed;
        synchronized (STATES) {
            removed = STATES.remove(player);
        }
        ModernSwimmingHooks.clear(player);
        if (removed != null
                && player.field_70170_p != null
                && !player.field_70170_p.field_72995_K) {
            removed.mode = ModernSwimmingState.NONE;
            removed.sprintSwimming = false;
            syncState(player, removed);
        }
    }

    private static SwimRuntime getExisting(EntityPlayerMP player) {
        synchronized (STATES) {
            return STATES.get(player);
        }
    }

    /**
     * Lookup and insert share one lock, so two callers cannot create separate entries for the same
     * player.
     */
    private static SwimRuntime getOrCreate(EntityPlayerMP player) {
        synchronized (STATES) {
            SwimRuntime state = STATES.get(player);
            if (state == null) {
                state = new SwimRuntime();
                STATES.put(player, state);
            }
            return state;
        }
    }

    /**
     * Returns a private copy, so tick uses values acceptInput cannot change mid-step. Input
     * stamped at tick 100 is used through tick 112 and replaced by an estimate at 113.
     */
    private static InputSnapshot snapshotInput(EntityPlayerMP player, SwimRuntime state, long now) {
        InputSnapshot copy = new InputSnapshot();
        synchronized (state) {
            boolean current = now - state.lastInputTick <= INPUT_TIMEOUT_TICKS;
            if (current) {
                copy.copyFrom(state.input);
                return copy;
            }
        }

        // The fallback takes look angles, sprint and sneak from the player and sets forward to 1
        // when horizontal speed squared exceeds 0.0009 (speed over 0.03). strafe and jumping keep
        // their defaults of 0 and false.
        copy.yaw = player.field_70177_z;
        copy.pitch = player.field_70125_A;
        copy.sprinting = safeIsSprinting(player);
        copy.sneaking = player.func_70093_af();
        double horizontalSq = player.field_70159_w * player.field_70159_w + player.field_70179_y * player.field_70179_y;
        copy.forward = horizontalSq > 0.0009D ? 1.0F : 0.0F;
        return copy;
    }

    private static byte determineMode(EntityPlayerMP player, SwimRuntime state, InputSnapshot input, boolean inWater) {
        // field_70128_L, a non-null field_70154_o or field_75100_b on field_71075_bZ force NONE
        // before water is considered.
        if (player.field_70128_L || player.field_70154_o != null || player.field_71075_bZ.field_75100_b) {
            return ModernSwimmingState.NONE;
        }

        if (inWater) {
            // Forward 0.05 alone gives strength 0.0025, so with horizontal speed at most 0.04 the
            // result is TREADING; forward 0.2 gives 0.04 and SWIMMING.
            double inputStrength = input.forward * input.forward + input.strafe * input.strafe;
            double speedSq = player.field_70159_w * player.field_70159_w + player.field_70179_y * player.field_70179_y;
            // A compact previous mode while canStand is false keeps SWIMMING even with no input or
            // movement.
            boolean needsTightSpace = ModernSwimmingState.isCompact(state.mode)
                    && !ModernSwimmingHooks.canStand(player);
            if (inputStrength > 0.010D || speedSq > 0.0016D || needsTightSpace) {
                return ModernSwimmingState.SWIMMING;
            }
            return ModernSwimmingState.TREADING;
        }

        // Out of water, CRAWLING needs compactness (stored or reported by the hook) and canStand
        // false; anything else ends in NONE.
        boolean wasCompact = ModernSwimmingState.isCompact(state.mode)
                || ModernSwimmingHooks.isCompact(player);
        if (wasCompact && !ModernSwimmingHooks.canStand(player)) {
            return ModernSwimmingState.CRAWLING;
        }
        return ModernSwimmingState.NONE;
    }

    /**
     * Applies the same sanitising, swim motion and exit assist as a SWIMMING tick, but to any
     * EntityPlayer, with no mode, water or stored-state checks; the sprinting argument directly
     * selects sprint speed.
     */
    public static void applyPredictedMotion(EntityPlayer player,
                                            float strafe,
                                            float forward,
                                            boolean jumping,
                                            boolean sneaking,
                                            boolean sprinting,
                                            float yaw,
                                            float pitch) {
        if (player == null || player.field_70170_p == null) return;
        InputSnapshot input = new InputSnapshot();
        input.strafe = clamp(strafe, -1.0F, 1.0F);
        input.forward = clamp(forward, -1.0F, 1.0F);
        input.jumping = jumping;
        input.sneaking = sneaking;
        input.sprinting = sprinting;
        input.yaw = sanitizeYaw(yaw);
        input.pitch = clamp(pitch, -90.0F, 90.0F);
        applySwimMotion(player, input, sprinting);
        applyWaterExitAssist(player, input);
    }

    private static void applySwimMotion(EntityPlayer player, InputSnapshot input, boolean sprinting) {
        double forward = input.forward;
        double strafe = input.strafe;
        double inputLen = Math.sqrt(forward * forward + strafe * strafe);
        // Diagonal input is normalised: forward 1 and strafe 1 have length 1.414, so each becomes
        // about 0.707.
        if (inputLen > 1.0D) {
            forward /= inputLen;
            strafe /= inputLen;
        }

        double yawRad = Math.toRadians(input.yaw);
        double pitchRad = Math.toRadians(input.pitch);
        double pitchCos = Math.cos(pitchRad);
        // Unit look vector: yaw 0 and pitch 0 give (0, 0, 1), and pitch 90 gives (0, -1, 0); the
        // right vector at yaw 0 is (1, 0).
        double lookX = -Math.sin(yawRad) * pitchCos;
        double lookY = -Math.sin(pitchRad);
        double lookZ = Math.cos(yawRad) * pitchCos;
        double rightX = Math.cos(yawRad);
        double rightZ = Math.sin(yawRad);

        double targetX = lookX * forward + rightX * strafe;
        // The vertical target follows pitch for backward input too, since it uses the absolute
        // forward value.
        double targetY = lookY * Math.abs(forward);
        double targetZ = lookZ * forward + rightZ * strafe;
        // Jump and sneak add a fixed 0.75 up or down, then the whole target is scaled down to
        // length at most 1.
        if (input.jumping) targetY += 0.75D;
        if (input.sneaking) targetY -= 0.75D;

        double targetLen = Math.sqrt(targetX * targetX + targetY * targetY + targetZ * targetZ);
        if (targetLen > 1.0D) {
            targetX /= targetLen;
            targetY /= targetLen;
            targetZ /= targetLen;
        }

        double attrMult = HexKamAttributes.getSwimSpeedMultiplier(player);
        double swimSpeed = (sprinting ? SPRINT_SWIM_SPEED : NORMAL_SWIM_SPEED) * attrMult;
        double accel = sprinting ? SPRINT_ACCELERATION : NORMAL_ACCELERATION;

        // With near-zero input and no jump or sneak, horizontal motion decays by 8% per tick and
        // vertical motion is untouched. Otherwise each axis closes accel of its gap: x at 0.05
        // toward 0.115 with 0.22 becomes 0.0643.
        if (inputLen <= 0.015D && !input.jumping && !input.sneaking) {
            player.field_70159_w *= 0.92D;
            player.field_70179_y *= 0.92D;
        } else {
            double desiredX = targetX * swimSpeed;
            double desiredY = targetY * swimSpeed;
            double desiredZ = targetZ * swimSpeed;
            player.field_70159_w += (desiredX - player.field_70159_w) * accel;
            player.field_70181_x += (desiredY - player.field_70181_x) * accel;
            player.field_70179_y += (desiredZ - player.field_70179_y) * accel;
        }

        double horizontalSpeed = Math.sqrt(player.field_70159_w * player.field_70159_w
                + player.field_70179_y * player.field_70179_y);
        // At normal speed with multiplier 1 the cap is 0.1357. Both horizontal components are
        // scaled by one ratio so direction is kept, and the 1e-7 check keeps the division away
        // from zero.
        double horizontalMax = swimSpeed * 1.18D;
        if (horizontalSpeed > horizontalMax && horizontalSpeed > 1.0e-7D) {
            double ratio = horizontalMax / horizontalSpeed;
            player.field_70159_w *= ratio;
            player.field_70179_y *= ratio;
        }
        if (player.field_70181_x > MAX_VERTICAL_SPEED) player.field_70181_x = MAX_VERTICAL_SPEED;
        if (player.field_70181_x < -MAX_VERTICAL_SPEED) player.field_70181_x = -MAX_VERTICAL_SPEED;
        // field_70143_R is zeroed on every swim, tread and crawl step.
        player.field_70143_R = 0.0F;
    }

    /**
     * Jump adds 0.025 only while vertical motion is below 0.08, and sneak subtracts 0.025 only
     * while it is above -0.08, so this step alone never pushes it beyond about ±0.105.
     */
    private static void applyTreadingControl(EntityPlayerMP player, InputSnapshot input) {
        if (input.jumping && player.field_70181_x < 0.08D) player.field_70181_x += 0.025D;
        if (input.sneaking && player.field_70181_x > -0.08D) player.field_70181_x -= 0.025D;
        player.field_70143_R = 0.0F;
    }

    /**
     * Only upward motion above 0.18 is capped; downward and horizontal motion are left as they
     * are.
     */
    private static void applyCrawlLimits(EntityPlayerMP player) {
        if (player.field_70181_x > 0.18D) player.field_70181_x = 0.18D;
        player.field_70143_R = 0.0F;
    }

    /**
     * Needs field_70123_F, forward input of at least 0.15 and no sneak. It probes 0.55 ahead along
     * yaw and 0.55 up; if canOccupy accepts height 1.8 there, vertical motion is raised to at
     * least 0.24 and field_70133_I is set.
     */
    private static void applyWaterExitAssist(EntityPlayer player, InputSnapshot input) {
        if (player == null || !player.field_70123_F || input.forward < 0.15F || input.sneaking) return;
        double yawRad = Math.toRadians(input.yaw);
        double aheadX = player.field_70165_t - Math.sin(yawRad) * 0.55D;
        double aheadZ = player.field_70161_v + Math.cos(yawRad) * 0.55D;
        double liftedY = player.field_70163_u + 0.55D;
        if (ModernSwimmingHooks.canOccupy(player, aheadX, liftedY, aheadZ, 1.8F)) {
            if (player.field_70181_x < 0.24D) player.field_70181_x = 0.24D;
            player.field_70133_I = true;
        }
    }

    /**
     * Sends the mode and sprint flag keyed by func_145782_y to everyone within range 128 of the
     * player's position through a TargetPoint, then to the player directly; any exception is
     * swallowed so sending cannot break the tick.
     */
    private static void syncState(EntityPlayerMP player, SwimRuntime state) {
        if (player == null || player.field_70170_p == null || HexFracNet.CHANNEL == null) return;
        PacketModernSwimmingState packet = new PacketModernSwimmingState(
                player.func_145782_y(), state.mode, state.sprintSwimming);
        try {
            HexFracNet.CHANNEL.sendToAllAround(packet, new NetworkRegistry.TargetPoint(
                    player.field_70170_p.field_73011_w.field_76574_g,
                    player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    128.0D));
            HexFracNet.CHANNEL.sendTo(packet, player);
        } catch (Throwable ignored) {}
    }

    /**
     * func_70090_H is tried first. If it returns false or throws, the block materials at the feet
     * (+0.05) and at min(0.45, half of field_70131_O) are compared with Material.field_151586_h,
     * and any exception gives false.
     */
    private static boolean safeInWater(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return false;
        try {
            if (player.func_70090_H()) return true;
        } catch (Throwable ignored) {}
        try {
            int x = MathHelper.func_76128_c(player.field_70165_t);
            int z = MathHelper.func_76128_c(player.field_70161_v);
            int lowY = MathHelper.func_76128_c(player.field_70163_u + 0.05D);
            int bodyY = MathHelper.func_76128_c(player.field_70163_u + Math.min(0.45D, player.field_70131_O * 0.50D));
            return player.field_70170_p.func_147439_a(x, lowY, z).func_149688_o() == Material.field_151586_h
                    || player.field_70170_p.func_147439_a(x, bodyY, z).func_149688_o() == Material.field_151586_h;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean safeIsSprinting(EntityPlayer player) {
        // An exception from func_70051_ag counts as not sprinting.
        try { return player.func_70051_ag(); } catch (Throwable ignored) { return false; }
    }

    /**
     * NaN and infinities map to 0 rather than to a bound, so +Infinity pitch gives 0, not 90.
     */
    private static float clamp(float value, float min, float max) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return 0.0F;
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * Wraps into [-180, 180]: 540 gives 180, -270 gives 90 and 370 gives 10.
     */
    private static float sanitizeYaw(float yaw) {
        if (Float.isNaN(yaw) || Float.isInfinite(yaw)) return 0.0F;
        yaw %= 360.0F;
        if (yaw < -180.0F) yaw += 360.0F;
        if (yaw > 180.0F) yaw -= 360.0F;
        return yaw;
    }

    /**
     * Input, sequence and input-tick fields are accessed under the entry's own lock, while mode
     * and the sync fields are used by tick and clear without it. The tick fields start at
     * Long.MIN_VALUE / 4 so a new entry reads as stale and overdue without overflow.
     */
    private static final class SwimRuntime {
        final InputSnapshot input = new InputSnapshot();
        int lastSequence;
        boolean hasSequence;
        long lastInputTick = Long.MIN_VALUE / 4L;
        long lastSyncTick = Long.MIN_VALUE / 4L;
        byte mode = ModernSwimmingState.NONE;
        boolean sprintSwimming;
        boolean lastSyncedSprint;
    }

    /**
     * Mutable input holder, used both as each entry's latest stored input and as the per-tick
     * copy; copyFrom leaves fields unchanged when given null.
     */
    private static final class InputSnapshot {
        float strafe;
        float forward;
        boolean jumping;
        boolean sneaking;
        boolean sprinting;
        float yaw;
        float pitch;

        void copyFrom(InputSnapshot other) {
            if (other == null) return;
            strafe = other.strafe;
            forward = other.forward;
            jumping = other.jumping;
            sneaking = other.sneaking;
            sprinting = other.sprinting;
            yaw = other.yaw;
            pitch = other.pitch;
        }
    }
}
