/*
 * Drives client-side swimming and crawling on each client tick: it reads the local player's
 * movement input, picks a mode, and stores it as a local prediction through
 * ModernSwimmingClientState. While swimming it also applies predicted motion, spawns trail
 * particles and sends input packets to the server. Packets go out when the input changes or a
 * resend cooldown runs out. The last* fields carry the previous tick's values, so each tick can
 * detect changes and water entry or exit edges. register() subscribes the single instance to the
 * FML bus, and the world-change and reset paths clear the shared client state so no mode outlives
 * its world.
 */
package com.example.examplemod.client.swim;

import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketModernSwimmingInput;
import com.example.examplemod.server.ModernSwimmingController;
import com.example.examplemod.swim.ModernSwimmingHooks;
import com.example.examplemod.swim.ModernSwimmingState;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.block.material.Material;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.util.MathHelper;

public final class ModernSwimmingClientHandler {
    private static final ModernSwimmingClientHandler INSTANCE = new ModernSwimmingClientHandler();
    /**
     * Guards register() so repeated calls do not subscribe the instance to the bus a second time.
     */
    private static boolean registered = false;

    /**
     * Number stamped on each sent packet; it is incremented only when a packet is actually built.
     */
    private int sequence;
    /**
     * Ticks until a steady-state resend: 4 while a mode is active, 20 after a tick that ended in
     * NONE.
     */
    private int sendCooldown;
    /**
     * Counts ticks so that ModernSwimmingClientState.tickCleanup runs once every 20 ticks.
     */
    private int cleanupTicker;
    private byte lastMode = ModernSwimmingState.NONE;
    private float lastForward;
    private float lastStrafe;
    private boolean lastJump;
    private boolean lastSneak;
    private boolean lastSprint;
    private boolean lastInWater;
    /**
     * Held as Object and compared by identity only, to notice that the player now belongs to a
     * different world instance.
     */
    private Object lastWorld;

    private ModernSwimmingClientHandler() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick rather than twice.
        if (event == null || event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayerSP player = mc == null ? null : mc.field_71439_g;
        if (player == null || player.field_70170_p == null) {
            // Without a player or world there is nothing to predict, so the tracked state is
            // dropped until a world appears again.
            reset();
            return;
        }

        // Entering or leaving a world instance must not leave predicted swimming logic stuck.
        if (lastWorld != player.field_70170_p) {
            ModernSwimmingClientState.clearAll();
            lastWorld = player.field_70170_p;
            // Resetting lastMode to NONE makes the first active tick in the new world count as a
            // change, so it sends input at once.
            lastMode = ModernSwimmingState.NONE;
            lastInWater = false;
            sendCooldown = 0;
            cleanupTicker = 0;
        }

        // A missing movement input reads as no input, and mode selection then falls back to the
        // player's actual velocity alone.
        final float strafe = player.field_71158_b == null ? 0.0F : player.field_71158_b.field_78902_a;
        final float forward = player.field_71158_b == null ? 0.0F : player.field_71158_b.field_78900_b;
        final boolean jump = player.field_71158_b != null && player.field_71158_b.field_78901_c;
        final boolean sneak = player.field_71158_b != null && player.field_71158_b.field_78899_d;
        final boolean sprint = player.func_70051_ag();

        final byte mode = determineMode(player, forward, strafe);
        final boolean active = mode != ModernSwimmingState.NONE;
        final boolean wasActive = lastMode != ModernSwimmingState.NONE;

        // Also runs on the first tick after the mode becomes NONE. For example, lastMode SWIMMING
        // and mode NONE: predictLocal removes the cached entry, and because mode differs from
        // lastMode one final packet is sent. From the next tick the else branch applies.
        if (active || wasActive) {
            ModernSwimmingClientState.predictLocal(player, mode, sprint);
            if (mode == ModernSwimmingState.SWIMMING) {
                ModernSwimmingController.applyPredictedMotion(
                        player,
                        strafe,
                        forward,
                        jump,
                        sneak,
                        sprint,
                        player.field_70177_z,
                        player.field_70125_A
                );
            }
            spawnSwimmingParticles(player, mode, sprint);

            // The 0.01 dead band keeps tiny analog jitter in forward or strafe from counting as
            // new input.
            boolean changed = mode != lastMode
                    || Math.abs(forward - lastForward) > 0.01F
                    || Math.abs(strafe - lastStrafe) > 0.01F
                    || jump != lastJump
                    || sneak != lastSneak
                    || sprint != lastSprint;

            // The decrement comes before the check. After a send sets 4, the value counts 3, 2, 1,
            // 0, so steady input is resent every fourth tick.
            if (sendCooldown > 0) {
                sendCooldown--;
            }

            if (changed || sendCooldown <= 0) {
                sendInput(strafe, forward, jump, sneak, sprint, player.field_70177_z, player.field_70125_A);
                sendCooldown = mode == ModernSwimmingState.NONE ? 20 : 4;
            }
        } else {
            // Clearing the cooldown here means the next activation is not held back by a leftover
            // count.
            lastInWater = false;
            sendCooldown = 0;
        }

        // Stored only after sending and particle spawning, because both compare against the
        // previous tick's values.
        lastMode = mode;
        lastForward = forward;
        lastStrafe = strafe;
        lastJump = jump;
        lastSneak = sneak;
        lastSprint = sprint;

        if (++cleanupTicker >= 20) {
            cleanupTicker = 0;
            ModernSwimmingClientState.tickCleanup();
        }
    }

    /**
     * The checks on field_70128_L, field_70154_o and field_75100_b force NONE before any water
     * test is made.
     */
    private byte determineMode(EntityPlayerSP player, float forward, float strafe) {
        if (player == null || player.field_70128_L || player.field_70154_o != null || player.field_71075_bZ.field_75100_b) {
            return ModernSwimmingState.NONE;
        }

        boolean inWater = safeInWater(player);
        // The previous mode comes from the client cache, which prefers the local prediction over
        // the value stored on the player.
        byte old = ModernSwimmingClientState.getMode(player);
        if (inWater) {
            // inputSq above 0.01 means an input magnitude above 0.1. actualSq above 0.0016 means a
            // horizontal speed above 0.04 per tick. Forward 0.05 with strafe 0 gives 0.0025, so
            // the result is TREADING unless the player is already moving.
            double inputSq = forward * forward + strafe * strafe;
            double actualSq = player.field_70159_w * player.field_70159_w + player.field_70179_y * player.field_70179_y;
            // A player who was in a compact mode and cannot stand up stays SWIMMING even with no
            // input, so the mode does not flip where there is no room.
            boolean cramped = ModernSwimmingState.isCompact(old) && !ModernSwimmingHooks.canStand(player);
            return inputSq > 0.01D || actualSq > 0.0016D || cramped ? ModernSwimmingState.SWIMMING : ModernSwimmingState.TREADING;
        }

        // Out of water, the same cramped condition keeps the player CRAWLING; otherwise the result
        // is NONE.
        if (ModernSwimmingState.isCompact(old) && !ModernSwimmingHooks.canStand(player)) {
            return ModernSwimmingState.CRAWLING;
        }
        return ModernSwimmingState.NONE;
    }

    private void sendInput(float strafe, float forward, boolean jump, boolean sneak, boolean sprint, float yaw, float pitch) {
        try {
            if (HexFracNet.CHANNEL == null) {
                return;
            }
            // The counter wraps back to 1 on reaching Integer.MAX_VALUE, so sent sequence numbers
            // stay within 1 to MAX_VALUE-1.
            if (++sequence == Integer.MAX_VALUE) {
                sequence = 1;
            }
            HexFracNet.CHANNEL.sendToServer(new PacketModernSwimmingInput(
                    sequence,
                    strafe,
                    forward,
                    jump,
                    sneak,
                    sprint,
                    yaw,
                    pitch
            ));
        } catch (Throwable ignored) {
            // Client-only networking should never be able to break gameplay.
        }
    }

    /**
     * Owns the lastInWater edge flag, which is set on each normal return path so the next tick can
     * see water entry and exit.
     */
    private void spawnSwimmingParticles(EntityPlayerSP player, byte mode, boolean sprint) {
        if (player == null || player.field_70170_p == null) {
            return;
        }

        boolean inWater = safeInWater(player);
        boolean justEntered = inWater && !lastInWater;
        boolean justExited = !inWater && lastInWater;
        boolean justStartedSwimming = mode == ModernSwimmingState.SWIMMING && lastMode != ModernSwimmingState.SWIMMING;
        double horizontalSq = player.field_70159_w * player.field_70159_w + player.field_70179_y * player.field_70179_y;
        double horizontal = Math.sqrt(horizontalSq);

        double dirX;
        double dirZ;
        // Trails follow actual horizontal velocity when the speed is above 0.003. Otherwise they
        // follow facing from yaw, where yaw 0 gives direction (0, 1), that is +Z.
        if (horizontal > 0.003D) {
            dirX = player.field_70159_w / horizontal;
            dirZ = player.field_70179_y / horizontal;
        } else {
            double yaw = Math.toRadians(player.field_70177_z);
            dirX = -Math.sin(yaw);
            dirZ = Math.cos(yaw);
        }

        // The rear point sits 0.48 blocks behind the player along that direction, where the trail
        // particles are placed.
        double rearX = player.field_70165_t - dirX * 0.48D;
        double rearZ = player.field_70161_v - dirZ * 0.48D;
        double bodyY = player.field_70163_u + 0.28D;
        boolean nearSurface = inWater && isNearWaterSurface(player);

        try {
            if (justEntered) {
                HexModernParticleRenderer.spawn("minecraft:splash", player.field_70165_t, player.field_70163_u + 0.18D, player.field_70161_v, 7, 0.46F, 0.1F, 0.30F, 0.82F, 0xECFCFF, 12, false);
                HexModernParticleRenderer.spawn("water_bubble", player.field_70165_t, bodyY, player.field_70161_v, 5, 0.32F, 0.035F, 0.15F, 0.72F, 0xD8F8FF, 16, false);
            }
            if (justExited) {
                HexModernParticleRenderer.spawn("bubblePop", player.field_70165_t, player.field_70163_u + 0.30D, player.field_70161_v, 5, 0.32F, 0.025F, 0.20F, 0.86F, 0xF3FDFF, 6, false);
                // The exit wake is added only when vertical speed is above 0.05 or horizontal
                // speed is above 0.1 (the square root of 0.01).
                if (Math.abs(player.field_70181_x) > 0.05D || horizontalSq > 0.01D) {
                    HexModernParticleRenderer.spawn("waterWake", player.field_70165_t, player.field_70163_u + 0.10D, player.field_70161_v, 5, 0.42F, 0.08F, 0.27F, 0.76F, 0xEAFBFF, 10, false);
                }
            }

            // Out of water, only the entry and exit effects above apply.
            if (!inWater) {
                lastInWater = false;
                return;
            }

            if (mode == ModernSwimmingState.TREADING) {
                // Treading emits an idle puff on every twelfth value of field_70173_aa. Near the
                // surface it uses more particles with a shorter life than at depth.
                if ((player.field_70173_aa % 12) == 0) {
                    HexModernParticleRenderer.spawn(nearSurface ? "waterBubble" : "underwater", player.field_70165_t, bodyY, player.field_70161_v, nearSurface ? 2 : 1, 0.25F, 0.012F, nearSurface ? 0.13F : 0.08F, nearSurface ? 0.62F : 0.32F, 0xD5F7FF, nearSurface ? 15 : 28, false);
                }
                lastInWater = true;
                return;
            }

            // CRAWLING, or swimming slower than 0.02 blocks per tick horizontally, leaves no
            // trail.
            if (mode != ModernSwimmingState.SWIMMING || horizontalSq < 0.0004D) {
                lastInWater = true;
                return;
            }

            // Sprinting doubles the stroke rate (every 2 ticks instead of 4), and the first
            // swimming tick always emits a stroke.
            int stroke = sprint ? 2 : 4;
            if (justStartedSwimming || (player.field_70173_aa % stroke) == 0) {
                int count = sprint ? 4 : 2;
                HexModernParticleRenderer.spawn("minecraft:bubble", rearX, bodyY, rearZ, count, sprint ? 0.32F : 0.24F, sprint ? 0.045F : 0.028F, sprint ? 0.18F : 0.14F, 0.76F, 0xD6F7FF, sprint ? 16 : 18, false);
            }

            // At the surface a wake is drawn; deeper down, drifting particles are drawn instead,
            // plus vertical-current effects.
            if (nearSurface) {
                if ((player.field_70173_aa % (sprint ? 3 : 6)) == 0) {
                    HexModernParticleRenderer.spawn("wake", rearX, player.field_70163_u + 0.48D, rearZ, sprint ? 4 : 2, sprint ? 0.45F : 0.30F, sprint ? 0.10F : 0.06F, sprint ? 0.31F : 0.24F, 0.74F, 0xEAFBFF, 11, false);
                }
            } else {
                if ((player.field_70173_aa % (sprint ? 5 : 9)) == 0) {
                    HexModernParticleRenderer.spawn("suspendedDepth", rearX, bodyY, rearZ, sprint ? 2 : 1, 0.38F, 0.012F, 0.075F, 0.30F, 0xBDEFFF, 30, false);
                }
                if (sprint && (player.field_70173_aa % 10) == 0) {
                    HexModernParticleRenderer.spawn("minecraft:dolphin", rearX - dirX * 0.20D, bodyY, rearZ - dirZ * 0.20D, 1, 0.22F, 0.018F, 0.11F, 0.38F, 0xC8F4FF, 26, false);
                }
                // Vertical speed beyond 0.045 in either direction picks the downward or upward
                // effect, checked every fifth tick.
                if (player.field_70181_x < -0.045D && (player.field_70173_aa % 5) == 0) {
                    HexModernParticleRenderer.spawn("currentDown", rearX, bodyY + 0.18D, rearZ, 2, 0.24F, 0.025F, 0.12F, 0.58F, 0xD6F8FF, 20, false);
                } else if (player.field_70181_x > 0.045D && (player.field_70173_aa % 5) == 0) {
                    HexModernParticleRenderer.spawn("bubbleColumnUp", rearX, bodyY - 0.08D, rearZ, 2, 0.22F, 0.025F, 0.13F, 0.64F, 0xE0FAFF, 20, false);
                }
            }
        } catch (Throwable ignored) {
            // Fall back to a vanilla bubble if the custom renderer fails.
            try {
                // The vanilla bubble is given velocity opposite the horizontal motion, scaled by
                // 0.15.
                player.field_70170_p.func_72869_a("bubble", rearX, bodyY, rearZ, -player.field_70159_w * 0.15D, 0.02D, -player.field_70179_y * 0.15D);
            } catch (Throwable ignoredToo) {
                // Client particle spawning must not affect gameplay.
            }
        }

        lastInWater = true;
    }

    /**
     * Uses the entity's own func_70090_H check first, then samples block material at the ankle and
     * at body height. For a height field_70131_O of 1.8, the body sample sits at min(0.45, 0.9) =
     * 0.45 above the feet. Any failure reads as dry.
     */
    private static boolean safeInWater(EntityPlayerSP player) {
        if (player == null || player.field_70170_p == null) {
            return false;
        }

        try {
            if (player.func_70090_H()) {
                return true;
            }
        } catch (Throwable ignored) {
            // Continue with explicit block material checks.
        }

        try {
            int x = MathHelper.func_76128_c(player.field_70165_t);
            int z = MathHelper.func_76128_c(player.field_70161_v);
            int ankleY = MathHelper.func_76128_c(player.field_70163_u + 0.05D);
            int bodyY = MathHelper.func_76128_c(player.field_70163_u + Math.min(0.45D, player.field_70131_O * 0.5D));
            return player.field_70170_p.func_147439_a(x, ankleY, z).func_149688_o() == Material.field_151586_h
                    || player.field_70170_p.func_147439_a(x, bodyY, z).func_149688_o() == Material.field_151586_h;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Treats the player as at the surface when the block at feet+0.20 is water and the block at
     * feet+0.78 is not. For example, feet at y=63.5 samples blocks 63 and 64.
     */
    private static boolean isNearWaterSurface(EntityPlayerSP player) {
        if (player == null || player.field_70170_p == null) {
            return false;
        }

        try {
            int x = MathHelper.func_76128_c(player.field_70165_t);
            int z = MathHelper.func_76128_c(player.field_70161_v);
            int bodyY = MathHelper.func_76128_c(player.field_70163_u + 0.20D);
            int headY = MathHelper.func_76128_c(player.field_70163_u + 0.78D);
            boolean wetBody = player.field_70170_p.func_147439_a(x, bodyY, z).func_149688_o() == Material.field_151586_h;
            boolean wetHead = player.field_70170_p.func_147439_a(x, headY, z).func_149688_o() == Material.field_151586_h;
            return wetBody && !wetHead;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Calls clearAll only if a world had been seen, so repeated ticks without a player do not keep
     * clearing. sequence is kept, so numbering continues across worlds.
     */
    private void reset() {
        if (lastWorld != null) {
            ModernSwimmingClientState.clearAll();
        }
        lastWorld = null;
        lastMode = ModernSwimmingState.NONE;
        lastInWater = false;
        sendCooldown = 0;
        cleanupTicker = 0;
    }
}
