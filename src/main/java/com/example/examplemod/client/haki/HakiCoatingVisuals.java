/*
 * Draws client-side particle effects for players whose held weapon carries a Haki mode, and caches
 * each player's mode, level and hardening flag for other client code to read. register() puts the
 * single instance on the FML bus, and onClientTick then runs on the END phase of every other
 * client tick. Each such tick it updates the local player plus a capped round-robin slice of the
 * other players. updatePlayer reads mode and level, stores them in a VisualState keyed by entity
 * id, spawns a burst when the mode or hardening changes, and adds mode-specific particles for
 * players near the camera. The map is emptied when the world changes or goes away, and entries not
 * refreshed for over 80 ticks are pruned.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.client.fxrender.HexModernParticleRenderer;
import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * Event-driven Haki coating visuals.
 *
 * - one FML client handler;
 * - cached per-player mode/level;
 * - small particle bursts on activation;
 * - held-weapon beams for Armament/Hardening/Conqueror;
 * - a per-tick player cap and camera distance culling.
 */
@SideOnly(Side.CLIENT)
public final class HakiCoatingVisuals {
    /**
     * Single subscriber registered on the bus; the static state below is shared by it and the
     * static getters.
     */
    private static final HakiCoatingVisuals INSTANCE = new HakiCoatingVisuals();
    /**
     * Keyed by entity id, so entries only make sense for the world they were filled in.
     */
    private static final Map<Integer, VisualState> STATES = new HashMap<Integer, VisualState>();

    /**
     * Guards register() so repeated calls do not subscribe the instance twice.
     */
    private static boolean registered;
    private static Object lastWorld;
    /**
     * Index into the world's player list where the next round-robin slice starts.
     */
    private static int playerCursor;
    private static long clientTick;

    private static final double PARTICLE_DISTANCE_SQ = 52.0D * 52.0D;
    private static final int MAX_PARTICLE_PLAYERS = 12;

    private HakiCoatingVisuals() {}

    public static void register() {
        if (registered) return;
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each client tick is counted once.
        if (event == null || event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.func_71410_x();
        // With no world or local player there is nothing to draw, so all cached state and counters
        // are reset.
        if (mc == null || mc.field_71441_e == null || mc.field_71439_g == null) {
            clear();
            return;
        }

        // The world is compared by reference; on a switch the old entity-id entries are dropped
        // before new ones are stored.
        if (lastWorld != mc.field_71441_e) {
            clear();
            lastWorld = mc.field_71441_e;
        }

        clientTick++;
        // Odd ticks return early, so all updates, and the phase math built on clientTick, run
        // every second tick.
        if ((clientTick & 1L) != 0L) return;

        List players = mc.field_71441_e.field_73010_i;
        if (players == null || players.isEmpty()) {
            STATES.clear();
            return;
        }

        // The local player is always updated first and takes one of the MAX_PARTICLE_PLAYERS
        // slots.
        updatePlayer(mc, mc.field_71439_g);

        int size = players.size();
        if (playerCursor >= size) playerCursor = 0;

        // Round-robin over the other players, the local player already took one slot
        int done = 0;
        int checked = 0;
        // Stops after one full pass (checked reaches size) or after 11 other players, whichever
        // comes first; skipped entries still count toward checked.
        while (checked < size && done < MAX_PARTICLE_PLAYERS - 1) {
            int idx = (playerCursor + checked) % size;
            checked++;
            Object obj = players.get(idx);
            if (!(obj instanceof EntityPlayer)) continue;
            EntityPlayer player = (EntityPlayer) obj;
            if (player == mc.field_71439_g) continue;
            updatePlayer(mc, player);
            done++;
        }
        // Advances the cursor by the number of entries inspected. Example: size 20, cursor 15,
        // checked 12 gives (15 + 12) % 20 = 7. The max(1, …) guards keep the modulo away from
        // zero.
        playerCursor = (playerCursor + Math.max(1, checked)) % Math.max(1, size);

        // clientTick is even here, so this check fires every 40 ticks and prunes entries older
        // than 80 ticks.
        if ((clientTick % 40L) == 0L) cleanupStale();
    }

    public static int getCachedMode(EntityPlayer player) {
        // Returns 0 for a null player or a player with no cached entry.
        VisualState state = player == null ? null : STATES.get(player.func_145782_y());
        return state == null ? 0 : state.mode;
    }

    public static int getCachedLevel(EntityPlayer player) {
        VisualState state = player == null ? null : STATES.get(player.func_145782_y());
        return state == null ? 0 : state.level;
    }

    public static boolean isCachedHardening(EntityPlayer player) {
        VisualState state = player == null ? null : STATES.get(player.func_145782_y());
        return state != null && state.hardening;
    }

    private static void updatePlayer(Minecraft mc, EntityPlayer player) {
        if (mc == null || player == null) return;

        // Creates the entry on first sight, so any player that reaches here gets a cache slot.
        int id = player.func_145782_y();
        VisualState state = STATES.get(id);
        if (state == null) {
            state = new VisualState();
            STATES.put(id, state);
        }

        // Stamped before the early return below, so dead or filtered players keep their entry
        // rather than being pruned.
        state.lastSeenTick = clientTick;

        // For players with field_70128_L set, health at or below zero, or func_82150_aj true, the
        // cached values are zeroed and no particles are spawned.
        if (player.field_70128_L || player.func_110143_aJ() <= 0.0F || player.func_82150_aj()) {
            state.mode = 0;
            state.level = 0;
            state.hardening = false;
            return;
        }

        ItemStack held = null;
        // Any failure reading the held stack is treated as empty-handed.
        try { held = player.func_70694_bm(); } catch (Throwable ignored) {}

        int mode = 0;
        if (held != null && WeaponHakiHelper.canApply(held)) {
            try {
                // The local player's mode comes from VanillaHakiClientState; other players' modes
                // are read from the stack through WeaponHakiHelper.
                mode = player == mc.field_71439_g
                    ? VanillaHakiClientState.getModeForStack(held)
                    : WeaponHakiHelper.getMode(held);
            } catch (Throwable ignored) {
                mode = 0;
            }
        }
        // Whatever the source returns, mode is forced into 0..3.
        if (mode < 0) mode = 0;
        if (mode > 3) mode = 3;

        int level = 0;
        try {
            level = player == mc.field_71439_g
                ? VanillaHakiClientState.getSyncedLevel(player)
                : WeaponHakiHelper.getPlayerHakiLevel(player);
        } catch (Throwable ignored) {}
        level = WeaponHakiHelper.clampLevel(level);

        boolean hardening = false;
        if (mode == 1) {
            try { hardening = WeaponHakiHelper.isHardeningActive(player, mode); } catch (Throwable ignored) {}
        }

        // Mode sets a minimum level. Example: mode 2 with a synced level of 1 is stored as level
        // 3, and mode 1 with hardening active gives at least 2.
        if (mode >= 3) level = Math.max(level, 4);
        else if (mode >= 2) level = Math.max(level, 3);
        else if (hardening) level = Math.max(level, 2);
        else if (mode >= 1) level = Math.max(level, 1);

        int oldMode = state.mode;
        boolean oldHardening = state.hardening;
        state.mode = mode;
        state.level = level;
        state.hardening = hardening;
        state.itemLength = estimateItemLength(held);

        // A burst fires only on a change into a non-zero mode or a hardening toggle, not on every
        // update.
        if (mode > 0 && (oldMode != mode || oldHardening != hardening)) {
            spawnActivationBurst(player, mode, hardening);
        }

        if (mode <= 0) return;

        // Distance is measured from field_71451_h when set, otherwise from the local player.
        Entity view = mc.field_71451_h == null ? mc.field_71439_g : mc.field_71451_h;
        // func_70068_e is compared with the squared limit, 52 × 52 = 2704, so no square root is
        // taken.
        if (view == null || player.func_70068_e(view) > PARTICLE_DISTANCE_SQ) return;

        spawnPassiveParticles(player, state);
    }

    /**
     * Checks run in order and the first match wins, so a stack passing both the scythe and sword
     * checks gets 1.34. A null stack gives 0.88, and a failed or unmatched check gives 0.92.
     */
    private static float estimateItemLength(ItemStack held) {
        if (held == null) return 0.88F;
        try {
            if (WeaponHakiHelper.canScytheSlashWith(held)) return 1.34F;
            if (WeaponHakiHelper.canAxeSlashWith(held)) return 1.08F;
            if (WeaponHakiHelper.canSwordSlashWith(held) || WeaponHakiHelper.canMultiSlashWith(held)) return 1.12F;
        } catch (Throwable ignored) {}
        return 0.92F;
    }

    private static void spawnActivationBurst(EntityPlayer player, int mode, boolean hardening) {
        if (player == null) return;
        // Bursts are centred at 62% of field_70131_O above field_70163_u.
        double y = player.field_70163_u + player.field_70131_O * 0.62D;
        int primary = primaryColor(mode, hardening);
        int accent = accentColor(mode, hardening);
        // Spark count rises with mode: 2 for mode 1, 3 for mode 2 and 5 for mode 3.
        int count = mode >= 3 ? 5 : (mode >= 2 ? 3 : 2);

        HexModernParticleRenderer.spawn(
            mode >= 3 ? "sculk_charge_pop" : "flash",
            player.field_70165_t, y, player.field_70161_v,
            1, 0.04F, 0.0F,
            mode >= 3 ? 0.86F : 0.58F,
            0.58F, accent, 8, true
        );
        HexModernParticleRenderer.spawn(
            mode >= 2 ? "electric_spark" : "spark",
            player.field_70165_t, y, player.field_70161_v,
            count, 0.34F, 0.045F,
            mode >= 2 ? 0.24F : 0.18F,
            0.62F, primary, 16, true
        );
    }

    private static void spawnPassiveParticles(EntityPlayer player, VisualState state) {
        if (player == null || state == null || state.mode <= 0) return;
        // partialTicks is fixed at 1.0, so the line is computed from the current position, not an
        // interpolated one.
        fillHandLine(player, 1.0F, state.itemLength, state.line);
        HandLine line = state.line;
        int mode = state.mode;
        // Counts updates (every other tick), offset by entity id so nearby players don't emit on the same ticks
        long phase = (clientTick >> 1) + (long) player.func_145782_y() * 3L;

        if (mode == 1) {
            // Intervals count updates, so hardening emits every 6 updates (12 ticks) and plain
            // mode 1 every 10 (20 ticks).
            int interval = state.hardening ? 6 : 10;
            if ((phase % interval) != 0L) return;
            HexModernParticleRenderer.spawn(
                state.hardening ? "enchanted_hit" : "spark",
                line.tipX, line.tipY, line.tipZ,
                1, 0.055F, 0.01F,
                state.hardening ? 0.16F : 0.12F,
                state.hardening ? 0.42F : 0.30F,
                state.hardening ? 0xD9D7FF : 0x292333,
                12, true
            );
            return;
        }

        if (mode == 2) {
            if ((phase % 4L) != 0L) return;
            HexModernParticleRenderer.spawnLine(
                "trail",
                line.handX, line.handY, line.handZ, line.tipX, line.tipY, line.tipZ,
                2, 0.025F, 0.008F, 0.13F, 0.36F,
                0xB8FFF0, 14, true
            );
            if ((phase % 8L) == 0L) {
                HexModernParticleRenderer.spawn("electric_spark", line.tipX, line.tipY, line.tipZ, 1, 0.07F, 0.018F, 0.15F, 0.46F, 0x8C64FF, 12, true);
            }
            return;
        }

        // Only mode 3 reaches this point, since mode is clamped to 3 and modes 1 and 2 returned
        // above.
        if ((phase % 3L) != 0L) return;
        // Firing phases are multiples of 3 (0, 3, 6, 9…), whose parity alternates, so consecutive
        // beams switch between the two colours.
        int beamColor = (phase & 1L) == 0L ? 0xFF245F : 0x8A20FF;
        HexModernParticleRenderer.spawnLine(
            "trail",
            line.handX, line.handY, line.handZ, line.tipX, line.tipY, line.tipZ,
            2, 0.025F, 0.010F, 0.15F, 0.42F,
            beamColor, 13, true
        );
        if ((phase % 6L) == 0L) {
            HexModernParticleRenderer.spawn("electric_spark", line.tipX, line.tipY, line.tipZ, 2, 0.10F, 0.025F, 0.17F, 0.58F, 0xFF315E, 13, true);
        }

        // Called only on multiples of 3, and the method's own %6 test means cracks appear on every
        // second beam.
        spawnConquerorBodyCracks(player, phase);
    }

    private static void spawnConquerorBodyCracks(EntityPlayer player, long phase) {
        if (player == null || (phase % 6L) != 0L) return;

        // rx/rz point to the body's side and fx/fz forward, built from field_70761_aq, so the two
        // cracks sit on opposite flanks.
        double yaw = Math.toRadians(player.field_70761_aq);
        double rx = Math.cos(yaw);
        double rz = Math.sin(yaw);
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        // Mixes phase with entity id so players at the same phase get different wobble.
        double p = phase * 0.31D + player.func_145782_y() * 0.73D;

        for (int side = 0; side < 2; side++) {
            double s = side == 0 ? -1.0D : 1.0D;
            // 0.5 + 0.5·sin stays in [0, 1], so y0 runs from 38% to 60% of field_70131_O.
            double y0 = player.field_70131_O * (0.38D + 0.22D * (0.5D + 0.5D * Math.sin(p + side)));
            // The upper end is capped at 91% of field_70131_O.
            double y1 = Math.min(player.field_70131_O * 0.91D, y0 + 0.28D + 0.10D * Math.cos(p * 1.7D));
            double r0 = 0.27D + 0.04D * Math.sin(p * 1.3D + side);
            double r1 = 0.37D + 0.05D * Math.cos(p * 1.1D + side);

            double x0 = player.field_70165_t + rx * s * r0 + fx * 0.05D;
            double z0 = player.field_70161_v + rz * s * r0 + fz * 0.05D;
            double midY = (y0 + y1) * 0.5D + (side == 0 ? 0.07D : -0.04D);
            double midX = player.field_70165_t + rx * s * (r1 + 0.05D) - fx * 0.08D;
            double midZ = player.field_70161_v + rz * s * (r1 + 0.05D) - fz * 0.08D;
            double x1 = player.field_70165_t + rx * s * r1 + fx * 0.10D;
            double z1 = player.field_70161_v + rz * s * r1 + fz * 0.10D;
            int c = side == 0 ? 0xFF245F : 0x8A20FF;

            // Each crack is two joined segments meeting at the offset midpoint, giving a bent
            // shape instead of a straight line.
            HexModernParticleRenderer.spawnLine("electric_spark", x0, player.field_70163_u + y0, z0, midX, player.field_70163_u + midY, midZ, 2, 0.018F, 0.016F, 0.13F, 0.62F, c, 9, true);
            HexModernParticleRenderer.spawnLine("electric_spark", midX, player.field_70163_u + midY, midZ, x1, player.field_70163_u + y1, z1, 2, 0.018F, 0.016F, 0.13F, 0.62F, c, 9, true);
        }
    }

    private static void fillHandLine(EntityPlayer player, float partialTicks, float itemLength, HandLine out) {
        if (player == null || out == null) return;
        // Clamps partialTicks to [0, 1] before blending the previous-position fields toward the
        // current ones.
        float pt = partialTicks < 0.0F ? 0.0F : (partialTicks > 1.0F ? 1.0F : partialTicks);
        double px = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * pt;
        double py = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * pt;
        double pz = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * pt;
        float bodyYaw = player.field_70760_ar + (player.field_70761_aq - player.field_70760_ar) * pt;
        double yaw = Math.toRadians(bodyYaw);
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = Math.cos(yaw);
        double rightZ = Math.sin(yaw);
        float swing = 0.0F;
        try { swing = player.func_70678_g(pt); } catch (Throwable ignored) {}
        // sin(swing·π) is 0 at both ends of the swing and peaks midway, pushing the hand outward
        // and down during a swing.
        double swingSide = Math.sin(swing * Math.PI) * 0.10D;
        double hx = px + rightX * (0.34D + swingSide) + forwardX * 0.10D;
        double hy = py + player.field_70131_O * 0.66D - Math.sin(swing * Math.PI) * 0.08D;
        double hz = pz + rightZ * (0.34D + swingSide) + forwardZ * 0.10D;
        // Items never draw shorter than 0.65 blocks; the lengths from estimateItemLength are all
        // above that.
        double len = Math.max(0.65D, itemLength);
        double tx = hx + forwardX * len + rightX * 0.10D;
        double ty = hy - 0.20D + Math.cos(swing * Math.PI) * 0.10D;
        double tz = hz + forwardZ * len + rightZ * 0.10D;
        // Results are written into the caller's object rather than returned, so each VisualState
        // reuses its own HandLine.
        out.handX = hx; out.handY = hy; out.handZ = hz;
        out.tipX = tx; out.tipY = ty; out.tipZ = tz;
    }

    private static int primaryColor(int mode, boolean hardening) {
        if (mode >= 3) return 0xFF245F;
        if (mode >= 2) return 0xB8FFF0;
        return hardening ? 0xD9D7FF : 0x40345C;
    }

    private static int accentColor(int mode, boolean hardening) {
        if (mode >= 3) return 0x8A20FF;
        if (mode >= 2) return 0x8C64FF;
        return hardening ? 0xFFFFFF : 0x17131F;
    }

    /**
     * Entries that are null or last seen more than 80 ticks ago are removed through the iterator,
     * which avoids a concurrent-modification error.
     */
    private static void cleanupStale() {
        Iterator<Map.Entry<Integer, VisualState>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            VisualState state = it.next().getValue();
            if (state == null || clientTick - state.lastSeenTick > 80L) it.remove();
        }
    }

    private static void clear() {
        STATES.clear();
        lastWorld = null;
        playerCursor = 0;
        // Resetting the tick counter restarts the even/odd gate and all phase patterns from zero.
        clientTick = 0L;
    }

    /**
     * Per-player cache; mode stays within 0..3 and level has been through clampLevel and the mode
     * floors.
     */
    private static final class VisualState {
        int mode = 0;
        int level = 0;
        boolean hardening;
        float itemLength = 0.92F;
        long lastSeenTick;
        /**
         * Final and filled in place by fillHandLine on each passive-particle update.
         */
        final HandLine line = new HandLine();
    }

    private static final class HandLine {
        double handX, handY, handZ;
        double tipX, tipY, tipZ;
    }
}
