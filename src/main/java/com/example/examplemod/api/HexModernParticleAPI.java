/*
 * Server-side helpers that turn a particle request into network packets sent to every player
 * within 96 blocks of the point, plus vanilla particle calls and composite shapes built from them.
 * Every spawn path resolves a world from the argument and gives up unless it is a WorldServer
 * whose field_72995_K flag is false and HexFracNet.CHANNEL is set. spawnAtAlpha and spawnLineAlpha
 * clamp the values and build the packets; rings, spheres, auras, clouds and presets only compute
 * positions and call them once per point. ParticleDefaults supplies per-id values for the
 * quick-spawn methods.
 */
package com.example.examplemod.api;

import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketHexModernParticleFX;
import com.example.examplemod.network.PacketHexModernParticleLineFX;

import cpw.mods.fml.common.network.NetworkRegistry;

import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public final class HexModernParticleAPI {
    /**
     * Full circle in radians, used to spread ring, aura and cloud points by angle.
     */
    private static final double TAU = Math.PI * 2.0;
    /**
     * One Random shared by every method here for jitter in clouds and auras.
     */
    private static final Random RAND = new Random();

    private HexModernParticleAPI() {}

    public static boolean spawnAt(Object worldOrEntity, String particleId, double x, double y, double z,
                                  int count, double spread, double speed, double size, int rgb,
                                  int lifeTicks, boolean additive) {
        // Fills in the default alpha of 0.78, the same value spawnAtAlpha falls back to for
        // non-positive alpha.
        return spawnAtAlpha(worldOrEntity, particleId, x, y, z, count, spread, speed, size, rgb, 0.78D, lifeTicks, additive);
    }

    public static boolean spawnAtAlpha(Object worldOrEntity, String particleId, double x, double y, double z,
                                       int count, double spread, double speed, double size, int rgb,
                                       double alpha, int lifeTicks, boolean additive) {
        // Tries HexScriptEntity.world first and only then a direct cast, so both an entity-like
        // object and a World are accepted.
        World world = HexScriptEntity.world(worldOrEntity);
        if (world == null && worldOrEntity instanceof World) world = (World)worldOrEntity;
        if (world == null || !(world instanceof WorldServer) || world.field_72995_K
            || HexFracNet.CHANNEL == null) return false;

        // Count is forced into 1..64, so 0 or a negative count still sends one particle and 200
        // sends 64.
        int c = count <= 0 ? 1 : count;
        if (c > 64) c = 64;
        float sp = (float)Math.max(0.0D, spread);
        float v  = (float)Math.max(0.0D, speed);
        // Non-positive size falls back to 0.65 and anything above 8 is capped, so size -1 becomes
        // 0.65 and 12 becomes 8.
        float s  = (float)(size <= 0.0D ? 0.65D : size);
        if (s > 8.0F) s = 8.0F;
        float a = (float)(alpha <= 0.0D ? 0.78D : alpha);
        if (a > 1.0F) a = 1.0F;
        // Life falls back to 18 ticks when non-positive and is capped at 160.
        int life = (lifeTicks <= 0 ? 18 : lifeTicks);
        if (life > 160) life = 160;
        // An id the catalog resolves to an empty string is replaced with glow rather than failing.
        String id = HexModernParticleCatalog.resolve(particleId);
        if (id.length() == 0) id = "glow";

        PacketHexModernParticleFX pkt = new PacketHexModernParticleFX(id, x, y, z, c, sp, v, s, a, rgb, life, additive);
        // The TargetPoint takes world.field_73011_w.field_76574_g as its dimension and a 96-block
        // radius around the spawn point, so only players in that range receive the packet.
        HexFracNet.CHANNEL.sendToAllAround(pkt,
            new NetworkRegistry.TargetPoint(
                world.field_73011_w.field_76574_g, x, y, z, 96.0D));
        // True means a packet was sent, not that any player was in range to see it.
        return true;
    }

    public static boolean spawnAt(Object worldOrEntity, String particleId, double x, double y, double z,
                                  int count, double spread, double speed, double size, int rgb) {
        // Shortest form: life 18 ticks, additive blending and, through spawnAt, alpha 0.78.
        return spawnAt(worldOrEntity, particleId, x, y, z, count, spread, speed, size, rgb, 18, true);
    }

    public static boolean spawnOn(Object entityObj, String particleId,
                                  int count, double spread, double speed, double size, int rgb,
                                  int lifeTicks, boolean additive) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) return false;
        // Spawns at 55% of field_70131_O above field_70163_u; with a value of 1.8 that is 0.99
        // above.
        double y = entity.field_70163_u + entity.field_70131_O * 0.55D;
        // Passes the entity's field_70170_p as the world, so spawnAt's world lookup gets a World
        // directly.
        return spawnAt(entity.field_70170_p, particleId, entity.field_70165_t, y, entity.field_70161_v,
            count, spread, speed, size, rgb, lifeTicks, additive);
    }

    public static boolean spawnOnAlpha(Object entityObj, String particleId,
                                       int count, double spread, double speed, double size, int rgb,
                                       double alpha, int lifeTicks, boolean additive) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) return false;
        double y = entity.field_70163_u + entity.field_70131_O * 0.55D;
        return spawnAtAlpha(entity.field_70170_p, particleId, entity.field_70165_t, y, entity.field_70161_v,
            count, spread, speed, size, rgb, alpha, lifeTicks, additive);
    }

    /** Alias of spawnExactAt. */
    public static boolean spawnModernAt(Object worldOrEntity, String particleId, double x, double y, double z) {
        return spawnExactAt(worldOrEntity, particleId, x, y, z);
    }

    public static boolean spawnModernOn(Object entityObj, String particleId) {
        return spawnExactOn(entityObj, particleId);
    }

    /**
     * Modern particle quick-spawn with per-effect defaults.
     */
    public static boolean spawnExactAt(Object worldOrEntity, String particleId, double x, double y, double z) {
        // Defaults are looked up by the resolved id, while spawnAtAlpha gets the raw id and
        // resolves it again; an unknown id gets the general fallback defaults and is drawn as
        // glow.
        ParticleDefaults d = ParticleDefaults.forId(HexModernParticleCatalog.resolve(particleId));
        return spawnAtAlpha(worldOrEntity, particleId, x, y + d.yOffset, z,
            d.count, d.spread, d.speed, d.size, d.rgb, d.alpha, d.lifeTicks, d.additive);
    }

    public static boolean spawnExactOn(Object entityObj, String particleId) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) return false;
        ParticleDefaults d = ParticleDefaults.forId(HexModernParticleCatalog.resolve(particleId));
        // Height comes from the per-id defaults rather than a fixed 55%; for dragon_breath with
        // field_70131_O of 1.8 it is field_70163_u + 1.8 × 0.06 + 0.08 = +0.188.
        double y = entity.field_70163_u + entity.field_70131_O * d.entityHeightFraction + d.entityYOffset;
        return spawnAtAlpha(entity.field_70170_p, particleId, entity.field_70165_t, y, entity.field_70161_v,
            d.count, d.spread, d.speed, d.size, d.rgb, d.alpha, d.lifeTicks, d.additive);
    }

    /**
     * Dragon-breath style cloud at the entity's feet.
     * It uses the modern dragon_breath packet plus vanilla witchMagic and mobSpell particles.
     */
    public static int spawnDragonBreathCloud(Object entityObj) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) return 0;
        // Uses 0.12 above field_70163_u with the standard 2.8 radius and 48 points.
        return spawnDragonBreathCloudAt(entity.field_70170_p, entity.field_70165_t, entity.field_70163_u + 0.12D, entity.field_70161_v, 2.8D, 48);
    }

    public static int spawnDragonBreathCloudAt(Object worldOrEntity, double x, double y, double z,
                                               double radius, int count) {
        // Count falls back to 48 when non-positive and is capped at 128; radius falls back to 2.8.
        int c = count <= 0 ? 48 : count;
        if (c > 128) c = 128;
        double r = radius <= 0.0D ? 2.8D : radius;
        int spawned = 0;
        for (int i = 0; i < c; i++) {
            double a = RAND.nextDouble() * TAU;
            // Taking the square root of the random fraction spreads points evenly over the disc
            // area instead of bunching them at the centre.
            double rr = Math.sqrt(RAND.nextDouble()) * r;
            double px = x + Math.cos(a) * rr;
            double pz = z + Math.sin(a) * rr;
            // Each point is lifted by a random 0 to 0.22 so the cloud has some thickness.
            double py = y + RAND.nextDouble() * 0.22D;
            // Each point is its own one-particle packet, so a 48-point cloud sends 48 packets;
            // spawned counts the packets that were actually sent.
            if (spawnAtAlpha(worldOrEntity, "dragon_breath", px, py, pz,
                1, 0.20D, 0.012D, 0.28D, 0x8A1FD2, 0.36D, 88, false)) spawned++;
        }
        // Extra vanilla particles scale with the point count: 48 points give min(12, 12) = 12
        // witchMagic; under 4 points c/4 is 0, which vanillaAt raises to 1.
        spawned += asInt(vanillaAt(worldOrEntity, "witchMagic", x, y + 0.15D, z,
            Math.min(12, c / 4), r * 0.35D, 0.006D));
        // With 48 points this asks for min(10, 9) = 9 mobSpell particles; each vanilla call adds
        // at most 1 to the returned total.
        spawned += asInt(vanillaAt(worldOrEntity, "mobSpell", x, y + 0.12D, z,
            Math.min(10, c / 5), r * 0.28D, 0.004D));
        return spawned;
    }

    public static int spawnRing(Object worldOrEntity, String particleId, double x, double y, double z,
                                double radius, int points, double spread, double speed, double size,
                                int rgb, int lifeTicks, boolean additive) {
        // Ring points are kept in 8..128, and a non-positive radius becomes 1.
        int p = clampPoints(points, 8, 128);
        double r = radius <= 0.0D ? 1.0D : radius;
        int spawned = 0;
        for (int i = 0; i < p; i++) {
            // Evenly spaced angles: with 8 points each step is 45 degrees, starting on the +x
            // side.
            double a = TAU * (double)i / (double)p;
            double px = x + Math.cos(a) * r;
            double pz = z + Math.sin(a) * r;
            // The ring is flat at height y; each point is its own spawnAt call with count 1.
            if (spawnAt(worldOrEntity, particleId, px, y, pz, 1, spread, speed, size, rgb, lifeTicks, additive)) spawned++;
        }
        return spawned;
    }

    public static int spawnLine(Object worldOrEntity, String particleId,
                                double x1, double y1, double z1,
                                double x2, double y2, double z2,
                                int points, double spread, double speed, double size,
                                int rgb, int lifeTicks, boolean additive) {
        // Same default alpha of 0.78 as spawnAt.
        return spawnLineAlpha(worldOrEntity, particleId, x1, y1, z1, x2, y2, z2,
            points, spread, speed, size, rgb, 0.78D, lifeTicks, additive);
    }

    /** Sends the whole line as a single packet; returns the point count. */
    public static int spawnLineAlpha(Object worldOrEntity, String particleId,
                                     double x1, double y1, double z1,
                                     double x2, double y2, double z2,
                                     int points, double spread, double speed, double size,
                                     int rgb, double alpha, int lifeTicks, boolean additive) {
        World world = HexScriptEntity.world(worldOrEntity);
        if (world == null && worldOrEntity instanceof World) world = (World)worldOrEntity;
        // Returns 0 on the same conditions where spawnAtAlpha returns false.
        if (world == null || !(world instanceof WorldServer) || world.field_72995_K
            || HexFracNet.CHANNEL == null) return 0;

        // Line points are kept in 2..160, so both endpoints can always be represented; the other
        // values are clamped exactly as in spawnAtAlpha.
        int p = clampPoints(points, 2, 160);
        float sp = (float)Math.max(0.0D, spread);
        float v  = (float)Math.max(0.0D, speed);
        float s  = (float)(size <= 0.0D ? 0.65D : size);
        if (s > 8.0F) s = 8.0F;
        float a = (float)(alpha <= 0.0D ? 0.78D : alpha);
        if (a > 1.0F) a = 1.0F;
        int life = (lifeTicks <= 0 ? 18 : lifeTicks);
        if (life > 160) life = 160;
        String id = HexModernParticleCatalog.resolve(particleId);
        if (id.length() == 0) id = "glow";

        PacketHexModernParticleLineFX pkt = new PacketHexModernParticleLineFX(id,
            x1, y1, z1, x2, y2, z2, p, sp, v, s, a, rgb, life, additive);
        // The packet goes to players within 96 blocks of the midpoint, not of either endpoint.
        double cx = (x1 + x2) * 0.5D;
        double cy = (y1 + y2) * 0.5D;
        double cz = (z1 + z2) * 0.5D;
        HexFracNet.CHANNEL.sendToAllAround(pkt,
            new NetworkRegistry.TargetPoint(
                world.field_73011_w.field_76574_g, cx, cy, cz, 96.0D));
        // Returns the clamped point count from the single packet, not a count of separate sends.
        return p;
    }

    public static int spawnSphere(Object worldOrEntity, String particleId, double x, double y, double z,
                                  double radius, int points, double spread, double speed, double size,
                                  int rgb, int lifeTicks, boolean additive) {
        // At least 12 points, so p - 1 below is never zero.
        int p = clampPoints(points, 12, 160);
        double r = radius <= 0.0D ? 1.0D : radius;
        int spawned = 0;
        // Golden angle, about 2.39996 radians; turning by it each step spreads points evenly
        // around the sphere without lining them up in columns.
        double golden = Math.PI * (3.0D - Math.sqrt(5.0D));
        for (int i = 0; i < p; i++) {
            // yy runs linearly from 1 at the first point to -1 at the last; with 12 points it
            // drops by 2/11 each step.
            double yy = 1.0D - ((double)i / (double)(p - 1)) * 2.0D;
            // Radius of the horizontal slice at height yy; the max guards against a tiny negative
            // from rounding at the poles.
            double rr = Math.sqrt(Math.max(0.0D, 1.0D - yy * yy));
            double theta = golden * (double)i;
            double px = x + Math.cos(theta) * rr * r;
            double py = y + yy * r;
            double pz = z + Math.sin(theta) * rr * r;
            if (spawnAt(worldOrEntity, particleId, px, py, pz, 1, spread, speed, size, rgb, lifeTicks, additive)) spawned++;
        }
        return spawned;
    }


    public static int spawnAura(Object entityObj, String particleId, int points, double radius,
                                double ySpread, double speed, double size, int rgb,
                                int lifeTicks, boolean additive) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) return 0;
        int p = clampPoints(points, 8, 128);
        // Defaults scale with the entity: radius max(0.45, field_70130_N × 0.70) and height
        // max(0.60, field_70131_O).
        double r = radius <= 0.0D ? Math.max(0.45D, entity.field_70130_N * 0.70D) : radius;
        double h = ySpread <= 0.0D ? Math.max(0.60D, entity.field_70131_O) : ySpread;
        int spawned = 0;
        for (int i = 0; i < p; i++) {
            // Evenly spaced angles, each nudged by up to 0.18 radians so the aura is not a rigid
            // ring.
            double a = (TAU * (double)i / (double)p) + RAND.nextDouble() * 0.18D;
            // Heights start 0.15 above field_70163_u and fall at random within h.
            double y = entity.field_70163_u + 0.15D + RAND.nextDouble() * h;
            // x and z draw their own 0.55 to 1.0 scale factors, so points sit somewhere inside the
            // ring radius rather than on it.
            double x = entity.field_70165_t + Math.cos(a) * r * (0.55D + RAND.nextDouble() * 0.45D);
            double z = entity.field_70161_v + Math.sin(a) * r * (0.55D + RAND.nextDouble() * 0.45D);
            // Spread is fixed at 0.02 here; the caller cannot change it.
            if (spawnAt(entity.field_70170_p, particleId, x, y, z, 1, 0.02D, speed, size, rgb, lifeTicks, additive)) spawned++;
        }
        return spawned;
    }

    public static int spawnPresetOn(Object entityObj, String preset) {
        Entity entity = HexScriptEntity.entity(entityObj);
        if (entity == null || entity.field_70170_p == null) return 0;
        return spawnPresetAt(entity.field_70170_p, preset, entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.55D, entity.field_70161_v);
    }

    public static int spawnPresetAt(Object worldOrEntity, String preset, double x, double y, double z) {
        // Preset names are matched after sanitizeTextureId, and each group accepts both underscore
        // and joined spellings.
        String p = HexModernParticleCatalog.sanitizeTextureId(preset);
        int spawned = 0;
        // Matched top to bottom, first hit wins; the result is the number of calls that sent or
        // spawned something, not the number of particles.
        if ("dragon_breath".equals(p) || "dragonbreath".equals(p)
            || "dragon_breath_cloud".equals(p) || "dragonbreathcloud".equals(p)
            || "breath_cloud".equals(p) || "breathcloud".equals(p)) {
            // Lowers the point by 0.35; from spawnPresetOn with field_70131_O of 1.8 that puts the
            // cloud 0.99 - 0.35 = 0.64 above field_70163_u.
            spawned += spawnDragonBreathCloudAt(worldOrEntity, x, y - 0.35D, z, 2.8D, 48);
        } else if ("void".equals(p) || "void_rend".equals(p) || "voidrend".equals(p) || "rend".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "sculk_charge_pop", x, y, z, 7, 0.36D, 0.045D, 0.78D, 0x7A35FF, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "sculk_soul", x, y, z, 10, 0.52D, 0.030D, 0.58D, 0x2D145F, 34, true));
            spawned += asInt(spawnAt(worldOrEntity, "sonic_boom", x, y, z, 1, 0.00D, 0.000D, 1.25D, 0x15102D, 16, true));
            spawned += asInt(spawnAt(worldOrEntity, "flash", x, y, z, 1, 0.00D, 0.000D, 0.90D, 0xBE8CFF, 8, true));
        } else if ("haki".equals(p) || "armament".equals(p) || "haki_armament".equals(p) || "hakiarmament".equals(p)
            || "haki_coating_armament".equals(p) || "hakicoatingarmament".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "spark", x, y, z, 8, 0.34D, 0.045D, 0.42D, 0x30283F, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "dust_plume", x, y, z, 3, 0.22D, 0.025D, 0.36D, 0x17131F, 24, false));
            spawned += asInt(spawnAt(worldOrEntity, "flash", x, y, z, 1, 0.00D, 0.000D, 0.68D, 0xD9D7FF, 7, true));
        } else if ("hardening".equals(p) || "haki_hardening".equals(p) || "hakihardening".equals(p)
            || "haki_coating_hardening".equals(p) || "hakicoatinghardening".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "enchanted_hit", x, y, z, 8, 0.38D, 0.055D, 0.48D, 0xE6E2FF, 20, true));
            spawned += asInt(spawnAt(worldOrEntity, "dust_plume", x, y, z, 5, 0.26D, 0.030D, 0.42D, 0x17131F, 26, false));
            spawned += asInt(spawnAt(worldOrEntity, "flash", x, y, z, 1, 0.00D, 0.000D, 0.82D, 0xFFFFFF, 8, true));
        } else if ("ryuo".equals(p) || "haki_ryuo".equals(p) || "hakiryuo".equals(p)
            || "haki_coating_ryuo".equals(p) || "hakicoatingryuo".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "sonic_boom", x, y, z, 1, 0.00D, 0.000D, 1.05D, 0xB8FFF0, 16, true));
            spawned += asInt(spawnAt(worldOrEntity, "gust", x, y, z, 3, 0.24D, 0.025D, 0.70D, 0xE8FFFF, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "electric_spark", x, y, z, 7, 0.38D, 0.055D, 0.36D, 0x8C64FF, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "trail", x, y, z, 6, 0.30D, 0.025D, 0.30D, 0xB8FFF0, 22, true));
        } else if ("conqueror".equals(p) || "haki_conqueror".equals(p) || "hakiconqueror".equals(p)
            || "haki_coating_conqueror".equals(p) || "hakicoatingconqueror".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "sculk_charge_pop", x, y, z, 7, 0.42D, 0.060D, 0.68D, 0xFF245F, 20, true));
            spawned += asInt(spawnAt(worldOrEntity, "sonic_boom", x, y, z, 1, 0.02D, 0.000D, 1.30D, 0x26000C, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "electric_spark", x, y, z, 10, 0.50D, 0.080D, 0.40D, 0x8A20FF, 18, true));
            spawned += asInt(spawnAt(worldOrEntity, "flash", x, y, z, 1, 0.00D, 0.000D, 1.00D, 0xFFF5FA, 8, true));
        } else if ("life_rend".equals(p) || "liferend".equals(p) || "void_life".equals(p) || "voidlife".equals(p)
            || "void_lifesteal".equals(p) || "voidlifesteal".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "sculk_soul", x, y, z, 5, 0.34D, 0.030D, 0.50D, 0x6C35FF, 28, true));
            spawned += asInt(spawnAt(worldOrEntity, "goldheart", x, y, z, 6, 0.32D, 0.030D, 0.46D, 0x71FFB2, 30, true));
            spawned += asInt(spawnAt(worldOrEntity, "soul", x, y, z, 8, 0.42D, 0.024D, 0.42D, 0x62EFFF, 26, true));
            spawned += asInt(spawnAt(worldOrEntity, "glow", x, y, z, 7, 0.40D, 0.018D, 0.36D, 0xB8FFD0, 22, true));
            // Mixes packet effects with vanilla ones; each vanillaAt success adds 1 like a packet
            // send.
            spawned += asInt(vanillaAt(worldOrEntity, "portal", x, y, z, 5, 0.28D, 0.018D));
            spawned += asInt(vanillaAt(worldOrEntity, "enchantmenttable", x, y, z, 5, 0.34D, 0.018D));
            spawned += asInt(vanillaAt(worldOrEntity, "heart", x, y, z, 2, 0.18D, 0.010D));
        } else if ("heal".equals(p) || "healing".equals(p) || "life".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "goldheart", x, y, z, 6, 0.36D, 0.035D, 0.58D, 0x7DFF9B, 30, true));
            spawned += asInt(spawnAt(worldOrEntity, "glow", x, y, z, 10, 0.46D, 0.020D, 0.46D, 0xB8FFD0, 26, true));
        } else if ("wind".equals(p) || "gust".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "gust", x, y, z, 3, 0.24D, 0.025D, 1.00D, 0xD8FFFF, 22, true));
            spawned += asInt(spawnAt(worldOrEntity, "small_gust", x, y, z, 7, 0.55D, 0.045D, 0.55D, 0xEFFFFF, 18, true));
        } else if ("soul".equals(p) || "spirit".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "soul", x, y, z, 8, 0.40D, 0.030D, 0.58D, 0x4CD6FF, 34, true));
            spawned += asInt(spawnAt(worldOrEntity, "sculk_soul", x, y, z, 5, 0.32D, 0.026D, 0.55D, 0x7A5CFF, 30, true));
        } else if ("fire".equals(p) || "flame".equals(p)) {
            spawned += asInt(spawnAt(worldOrEntity, "flame", x, y, z, 10, 0.38D, 0.038D, 0.48D, 0xFF8A23, 24, true));
            spawned += asInt(spawnAt(worldOrEntity, "copper_fire_flame", x, y, z, 4, 0.32D, 0.025D, 0.55D, 0x4DFFF0, 24, true));
        } else {
            // Any other name is treated as a particle id, with glow used when the sanitized name
            // is empty; it then goes through the catalog in spawnAtAlpha.
            spawned += asInt(spawnAt(worldOrEntity, p.length() == 0 ? "glow" : p, x, y, z, 10, 0.42D, 0.035D, 0.55D, 0xFFFFFF, 22, true));
        }
        return spawned;
    }

    public static boolean vanillaAt(Object worldOrEntity, String particle, double x, double y, double z,
                                    int count, double spread, double speed) {
        World world = HexScriptEntity.world(worldOrEntity);
        if (world == null && worldOrEntity instanceof World) world = (World)worldOrEntity;
        // Needs no packet channel, only a server world.
        if (world == null || !(world instanceof WorldServer) || world.field_72995_K) return false;
        int c = count <= 0 ? 1 : count;
        // Count falls back to 1 when non-positive and is capped at 256.
        if (c > 256) c = 256;
        try {
            ((WorldServer)world).func_147487_a(particle, x, y, z, c, spread, spread, spread, speed);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String resolveParticle(String particleId) {
        String id = HexModernParticleCatalog.resolve(particleId);
        // Same empty-to-glow fallback as the spawn methods, so callers see the id that would
        // actually be drawn.
        return id.length() == 0 ? "glow" : id;
    }

    public static boolean isModernParticle(String particleId) {
        return HexModernParticleCatalog.isKnown(particleId);
    }

    public static int getFrameCount(String particleId) {
        return HexModernParticleCatalog.frameCount(particleId);
    }

    public static String[] getParticleIds() {
        return HexModernParticleCatalog.particleIds();
    }

    public static String[] getParticleTextureIds() {
        return HexModernParticleCatalog.textureIds();
    }

    public static String[] getParticleFrameTextureIds(String particleId) {
        return HexModernParticleCatalog.particleFrameTextureIds(particleId);
    }

    public static String[] getAnimatedParticleIds() {
        return HexModernParticleCatalog.animatedParticleIds();
    }

    private static int clampPoints(int points, int min, int max) {
        // Non-positive counts map to the minimum, then the value is clamped into min..max; with
        // min 8, max 128, 300 becomes 128 and 3 becomes 8.
        int p = points <= 0 ? min : points;
        if (p < min) p = min;
        if (p > max) p = max;
        return p;
    }

    /**
     * Lets boolean results from the spawn calls be added to the int totals.
     */
    private static int asInt(boolean value) { return value ? 1 : 0; }


    /**
     * Per-id values used only by spawnExactAt and spawnExactOn.
     */
    private static final class ParticleDefaults {
        final int count;
        final double spread;
        final double speed;
        final double size;
        final double alpha;
        final int rgb;
        final int lifeTicks;
        final boolean additive;
        /**
         * Fraction of field_70131_O above field_70163_u used by spawnExactOn; entityYOffset is
         * added on top of it.
         */
        final double entityHeightFraction;
        final double entityYOffset;
        /**
         * Added to the y coordinate by spawnExactAt only; every entry in forId sets it to 0.
         */
        final double yOffset;

        ParticleDefaults(int count, double spread, double speed, double size, double alpha, int rgb,
                         int lifeTicks, boolean additive, double entityHeightFraction,
                         double entityYOffset, double yOffset) {
            this.count = count;
            this.spread = spread;
            this.speed = speed;
            this.size = size;
            this.alpha = alpha;
            this.rgb = rgb;
            this.lifeTicks = lifeTicks;
            this.additive = additive;
            this.entityHeightFraction = entityHeightFraction;
            this.entityYOffset = entityYOffset;
            this.yOffset = yOffset;
        }

        /**
         * Looks up an already-resolved id; branches are checked in order, ids grouped in one
         * branch share values except for a colour picked inside it, and any unmatched id,
         * including an empty one, gets the last entry.
         */
        static ParticleDefaults forId(String id) {
            if ("bubble".equals(id)) {
                return new ParticleDefaults(4, 0.28D, 0.028D, 0.150D, 0.74D, 0xDDF9FF, 18, false, 0.35D, 0.0D, 0.0D);
            }
            if ("bubble_column_up".equals(id)) {
                return new ParticleDefaults(6, 0.32D, 0.035D, 0.160D, 0.78D, 0xE7FCFF, 22, false, 0.35D, 0.0D, 0.0D);
            }
            if ("bubble_pop".equals(id)) {
                return new ParticleDefaults(5, 0.26D, 0.020D, 0.200D, 0.86D, 0xF2FDFF, 6, false, 0.38D, 0.0D, 0.0D);
            }
            if ("splash".equals(id) || "fishing".equals(id) || "rain".equals(id)) {
                return new ParticleDefaults(6, 0.42D, 0.080D, 0.270D, 0.76D, 0xEAFBFF, 11, false, 0.22D, 0.0D, 0.0D);
            }
            if ("underwater".equals(id) || "dolphin".equals(id)) {
                return new ParticleDefaults(3, 0.42D, 0.012D, 0.080D, 0.32D, 0xC8F4FF, 30, false, 0.42D, 0.0D, 0.0D);
            }
            if ("current_down".equals(id)) {
                return new ParticleDefaults(4, 0.30D, 0.025D, 0.120D, 0.60D, 0xD8F8FF, 22, false, 0.38D, 0.0D, 0.0D);
            }
            if ("dragon_breath".equals(id)) {
                // Matches spawnDragonBreathCloudAt's size, alpha, colour and life, but sends 42
                // particles in one packet instead of one packet per point.
                return new ParticleDefaults(42, 0.65D, 0.012D, 0.280D, 0.36D, 0x8A1FD2, 88, false, 0.06D, 0.08D, 0.0D);
            }
            if ("sweep_attack".equals(id) || "sweep".equals(id)) {
                return new ParticleDefaults(2, 0.06D, 0.012D, 0.820D, 0.62D, 0xFFFFFF, 16, true, 0.58D, 0.0D, 0.0D);
            }
            if ("sonic_boom".equals(id)) {
                return new ParticleDefaults(1, 0.00D, 0.000D, 1.220D, 0.72D, 0xEDEBFF, 16, true, 0.55D, 0.0D, 0.0D);
            }
            if ("totem_of_undying".equals(id) || "glitter".equals(id)) {
                return new ParticleDefaults(30, 0.42D, 0.035D, 0.340D, 0.68D, 0x83FF7F, 42, true, 0.48D, 0.0D, 0.0D);
            }
            if ("sculk_soul".equals(id) || "soul".equals(id)) {
                return new ParticleDefaults(18, 0.45D, 0.025D, 0.380D, 0.58D, "sculk_soul".equals(id) ? 0x6658FF : 0x4DD8FF, 44, true, 0.50D, 0.0D, 0.0D);
            }
            if ("sculk_charge".equals(id) || "sculk_charge_pop".equals(id)) {
                return new ParticleDefaults(12, 0.34D, 0.035D, 0.440D, 0.68D, 0x7A35FF, 28, true, 0.50D, 0.0D, 0.0D);
            }
            if ("gust".equals(id) || "small_gust".equals(id)) {
                return new ParticleDefaults(12, 0.58D, 0.030D, 0.540D, 0.40D, 0xE8FFFF, 34, false, 0.45D, 0.0D, 0.0D);
            }
            if ("witch".equals(id) || "effect".equals(id) || "entity_effect".equals(id)) {
                return new ParticleDefaults(16, 0.36D, 0.020D, 0.340D, 0.55D, "witch".equals(id) ? 0xA933FF : 0xA86DFF, 34, true, 0.50D, 0.0D, 0.0D);
            }
            if ("smoke".equals(id) || "big_smoke".equals(id) || "cloud".equals(id) || "white_smoke".equals(id)) {
                return new ParticleDefaults(16, 0.50D, 0.015D, 0.480D, 0.42D,
                    "white_smoke".equals(id) ? 0xE0E0E0 : 0xFFFFFF, 48, false, 0.28D, 0.0D, 0.0D);
            }
            if ("flame".equals(id) || "soul_fire_flame".equals(id) || "copper_fire_flame".equals(id)) {
                return new ParticleDefaults(12, 0.30D, 0.025D, 0.340D, 0.68D,
                    "soul_fire_flame".equals(id) ? 0x62EFFF : 0xFFFFFF, 30, true, 0.40D, 0.0D, 0.0D);
            }
            if ("spark".equals(id) || "electric_spark".equals(id)) {
                return new ParticleDefaults(16, 0.34D, 0.055D, 0.260D, 0.72D, 0xFFFFFF, 22, true, 0.50D, 0.0D, 0.0D);
            }
            // General fallback: 10 particles, white, 28-tick life, additive, placed at 55% of the
            // entity's field_70131_O, the same height spawnOn uses.
            return new ParticleDefaults(10, 0.35D, 0.025D, 0.480D, 0.62D, 0xFFFFFF, 28, true, 0.55D, 0.0D, 0.0D);
        }
    }
}
