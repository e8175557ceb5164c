/*
 * Runs Dragon Fist attacks for scripts on the server. Each call resolves the caster through
 * HexScriptEntity and maps a method name to an attack byte (0 normal, 1 rush, 2 loop, 3 blast). It
 * then either spawns an EntityHexDragon directly or arms a dash through DragonFistRushController.
 * Players pass cooldown and skill checks first, and ki checks as well for spawns. Damage is the
 * requested value or 260, raised to a stat-derived value for players, multiplied by the strength,
 * then by a per-method factor. Per-method cooldowns are stored as absolute end ticks in entity
 * data, measured on dimension 0's clock, and mirrored to the client by packet.
 */
package com.example.examplemod.api;

import com.example.examplemod.ModConfig;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.network.HexFracNet;
import com.example.examplemod.network.PacketDragonFistCooldownSync;
import com.example.examplemod.server.DragonFistRushController;
import com.example.examplemod.server.HexCooldownReductionHelper;
import com.example.examplemod.server.HexDBCPlayerEnergy;
import com.example.examplemod.server.HexPlayerStats;
import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;

/**
 * Public Dragon Fist wrapper for scripting.
 *
 * Methods are overloaded so scripts can choose either a simple call or an explicit
 * strength multiplier. Strength multiplies the caster's base damage before the per-method factor.
 */
public final class HexDragonFistAPI {
    private HexDragonFistAPI() {}

    // ----- Direct strike/effect spawns -----
    public static EntityHexDragon normal(Object caster, Object target, float damage) { return spawn(caster, target, "normal", damage, 1.0F, false); }
    /**
     * Like the normal overload above, each one-liner only fixes the method string, uses strength
     * 1.0 and never enables dragon form.
     */
    public static EntityHexDragon rush(Object caster, Object target, float damage) { return spawn(caster, target, "rush", damage, 1.0F, false); }
    public static EntityHexDragon loop(Object caster, Object target, float damage) { return spawn(caster, target, "loop", damage, 1.0F, false); }
    public static EntityHexDragon blast(Object caster, Object target, float damage) { return spawn(caster, target, "blast", damage, 1.0F, false); }

    public static EntityHexDragon normal(Object caster, Object target, float damage, float strengthMultiplier) { return spawn(caster, target, "normal", damage, strengthMultiplier, false); }
    public static EntityHexDragon rush(Object caster, Object target, float damage, float strengthMultiplier) { return spawn(caster, target, "rush", damage, strengthMultiplier, false); }
    public static EntityHexDragon loop(Object caster, Object target, float damage, float strengthMultiplier) { return spawn(caster, target, "loop", damage, strengthMultiplier, false); }
    public static EntityHexDragon blast(Object caster, Object target, float damage, float strengthMultiplier) { return spawn(caster, target, "blast", damage, strengthMultiplier, false); }

    // ----- Armed dashes -----
    public static boolean armRush(Object caster, float damage) { return armRush(caster, damage, 1.0F, 60, false); }
    /**
     * Arming defaults to a 60-tick window. The loop overloads have no dragon-form flag because arm
     * honours it only for rush and blast.
     */
    public static boolean armRush(Object caster, float damage, float strengthMultiplier) { return armRush(caster, damage, strengthMultiplier, 60, false); }
    public static boolean armRush(Object caster, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        return arm(caster, "rush", damage, strengthMultiplier, windowTicks, carryPlayerAsDragon);
    }

    public static boolean armLoop(Object caster, float damage) { return armLoop(caster, damage, 1.0F, 60); }
    public static boolean armLoop(Object caster, float damage, float strengthMultiplier) { return armLoop(caster, damage, strengthMultiplier, 60); }
    public static boolean armLoop(Object caster, float damage, float strengthMultiplier, int windowTicks) {
        return arm(caster, "loop", damage, strengthMultiplier, windowTicks, false);
    }

    public static boolean armBlast(Object caster, float damage) { return armBlast(caster, damage, 1.0F, 60, false); }
    public static boolean armBlast(Object caster, float damage, float strengthMultiplier) { return armBlast(caster, damage, strengthMultiplier, 60, false); }
    public static boolean armBlast(Object caster, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        return arm(caster, "blast", damage, strengthMultiplier, windowTicks, carryPlayerAsDragon);
    }

    public static boolean arm(Object caster, String method, float damage, float strengthMultiplier, int windowTicks, boolean carryPlayerAsDragon) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        // Returns false when the caster can't be resolved or fails the world and state guard.
        // spawn and summonVisual open with the same guard.
        if (c == null || c.field_70170_p == null || c.field_70170_p.field_72995_K || c.field_70128_L) return false;
        byte attack = methodToAttack(method);
        // Only loop (2) and blast (3) are kept; everything else arms as rush (1).
        if (attack != 2 && attack != 3) attack = 1;
        // Cooldown is checked before skill, so a blocked attempt still resends the remaining time
        // to the client. Non-player casters skip both checks.
        if (c instanceof EntityPlayer && isDragonFistCooldownActive(c, attack)) return false;
        if (c instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer) c, attack, true)) return false;

        float base = baseDamageForCaster(c, damage);
        // A zero or negative multiplier is ignored rather than zeroing damage. Example: a mob
        // requesting 0 gets base 260; times 2.0 gives 520, and a loop (1.32) arms with 686.4.
        if (strengthMultiplier > 0.0F) base *= strengthMultiplier;
        float finalDamage = damageForMethod(base, attack);
        // Dragon form needs rush or blast, the caller's flag and the config switch all together.
        // No cooldown is started here.
        return DragonFistRushController.arm(c, attack, finalDamage, windowTicks,
                (attack == 1 || attack == 3)
                        && carryPlayerAsDragon && ModConfig.enableDragonFistCommandDragonForm);
    }

    // ----- Core dragon spawner -----
    public static EntityHexDragon spawn(Object caster, Object target, String method, float damage, float strengthMultiplier, boolean carryPlayerAsDragon) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        if (c == null || c.field_70170_p == null || c.field_70170_p.field_72995_K || c.field_70128_L) return null;
        // Unlike arm, an unknown method stays 0 and spawns a normal strike.
        byte attack = methodToAttack(method);
        if (c instanceof EntityPlayer && isDragonFistCooldownActive(c, attack)) return null;
        EntityLivingBase t = HexScriptEntity.living(target);
        // Self and dead targets are dropped, then a look target within 24 blocks is searched for;
        // t may still end up null.
        if (t == c || (t != null && t.field_70128_L)) t = null;
        if (t == null) t = HexScriptEntity.findLookTarget(c, 24.0D);
        if (c instanceof EntityPlayer && !HexSkillNBT.requireDragonFist((EntityPlayer) c, attack, true)) return null;
        // Ki is drawn only after the cooldown and skill checks pass, so casts refused by those
        // checks cost nothing.
        if (c instanceof EntityPlayer && !HexDBCPlayerEnergy.consumeDragonFistKi((EntityPlayer) c, attack, true)) return null;

        float base = baseDamageForCaster(c, damage);
        if (strengthMultiplier > 0.0F) base *= strengthMultiplier;
        float finalDamage = damageForMethod(base, attack);

        World w = c.field_70170_p;
        EntityHexDragon.killActiveForOwner(c);
        EntityHexDragon dragon = new EntityHexDragon(w, c, t, (byte) 0);
        dragon.setAttackMethod(attack);
        dragon.setDamage(finalDamage);
        dragon.setOwnerDragonFormEnabled(carryPlayerAsDragon
                && (attack == 1 || attack == 3)
                && ModConfig.enableDragonFistCommandDragonForm);
        // With no target, the dragon flies along the caster's look vector, or +Z if there is none.
        // It starts 1.2 blocks ahead horizontally and at 0.75 of func_70047_e above the caster.
        if (t == null) {
            Vec3 look = c.func_70040_Z();
            if (look == null) look = Vec3.func_72443_a(0.0D, 0.0D, 1.0D);
            dragon.setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            dragon.func_70107_b(c.field_70165_t + look.field_72450_a * 1.2D,
                    c.field_70163_u + c.func_70047_e() * 0.75D,
                    c.field_70161_v + look.field_72449_c * 1.2D);
        }
        // If the world rejects the entity, null is returned and no cooldown starts.
        if (!w.func_72838_d(dragon)) return null;
        dragon.bindActiveOwner();
        // The cooldown starts only after a successful spawn. A failing growl sound is swallowed.
        startDragonFistCooldown(c, attack);
        try { w.func_72956_a(c, "mob.enderdragon.growl", 0.75F, 1.35F); } catch (Throwable ignored) {}
        return dragon;
    }

    public static EntityHexDragon summonVisual(Object caster, int lifeTicks, float scale) {
        EntityLivingBase c = HexScriptEntity.living(caster);
        if (c == null || c.field_70170_p == null || c.field_70170_p.field_72995_K || c.field_70128_L) return null;
        EntityHexDragon dragon = new EntityHexDragon(c.field_70170_p, c, null, (byte) 1);
        // Non-positive life and scale fall back to 180 ticks and 1.38.
        dragon.setLife(lifeTicks > 0 ? lifeTicks : 180);
        dragon.setScale(scale > 0.0F ? scale : 1.38F);
        // The spawn result isn't checked; the dragon is returned either way.
        c.field_70170_p.func_72838_d(dragon);
        return dragon;
    }

    // ----- Skill level helpers -----
    public static int getSkillLevel(Object player, String method) {
        // Non-player entities report level 0 without touching skill data.
        EntityPlayer p = HexScriptEntity.entity(player) instanceof EntityPlayer ? (EntityPlayer) HexScriptEntity.entity(player) : null;
        return p == null ? 0 : HexSkillNBT.getDragonFistLevel(p, method);
    }

    public static int setSkillLevel(Object player, String method, int level) {
        EntityPlayer p = HexScriptEntity.entity(player) instanceof EntityPlayer ? (EntityPlayer) HexScriptEntity.entity(player) : null;
        return p == null ? 0 : HexSkillNBT.setDragonFistLevel(p, method, level);
    }

    public static boolean hasSkill(Object player, String method) {
        return getSkillLevel(player, method) > 0;
    }


    // ----- Cooldown helpers -----
    public static boolean isOnCooldown(Object player) {
        // The one-argument form uses the longest remaining of all four methods, so any active
        // cooldown counts.
        EntityLivingBase p = HexScriptEntity.living(player);
        return p != null && getSharedCooldownLeft(p) > 0;
    }

    public static boolean isOnCooldown(Object player, String method) {
        EntityLivingBase p = HexScriptEntity.living(player);
        // Unknown method names map to 0 and check the normal cooldown.
        return p != null && getCooldownLeft(p, methodToAttack(method)) > 0;
    }

    public static int getCooldownLeft(Object player) {
        EntityLivingBase p = HexScriptEntity.living(player);
        return p == null ? 0 : getSharedCooldownLeft(p);
    }

    public static int getCooldownLeft(Object player, String method) {
        EntityLivingBase p = HexScriptEntity.living(player);
        return p == null ? 0 : getCooldownLeft(p, methodToAttack(method));
    }

    public static byte methodToAttack(String method) {
        // Input is lower-cased but not trimmed: "BEAM" gives 3, but " beam" gives 0.
        String m = method == null ? "" : method.toLowerCase();
        if ("rush".equals(m) || "xeno".equals(m) || "xv2".equals(m) || "dragon".equals(m)) return 1;
        if ("loop".equals(m) || "freeze".equals(m) || "circle".equals(m)) return 2;
        if ("blast".equals(m) || "beam".equals(m) || "turn".equals(m)) return 3;
        return 0;
    }

    // ----- Cooldown internals -----
    private static final String TAG_DF_COOLDOWN_END_PREFIX = "HexDragonFistCooldownEnd_";

    private static boolean isDragonFistCooldownActive(EntityLivingBase owner, byte requestedMethod) {
        // Client-side or world-less owners never count as cooling down.
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return false;
        int left = getCooldownLeft(owner, requestedMethod);
        if (left <= 0) return false;
        // Each blocked attempt resends the remaining and maximum ticks, with the maximum floored
        // to 1.
        syncCooldown(owner, requestedMethod, left, Math.max(1, cooldownForMethod(owner, requestedMethod)));
        return true;
    }

    private static void startDragonFistCooldown(EntityLivingBase owner, byte method) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return;
        if (!(owner instanceof EntityPlayer)) return;
        int cd = cooldownForMethod(owner, method);
        // A zero cooldown, from a config of 0 or a full reduction, writes nothing.
        if (cd <= 0) return;
        // Example: with now at 1000 and a 200-tick cooldown, end 1200 is stored and the sync
        // reports 200 of 200.
        long end = serverNow(owner.field_70170_p) + cd;
        NBTTagCompound tag = HexUnifiedNBT.entityData(owner);
        if (tag != null) tag.func_74772_a(cooldownTag(method), end);
        syncCooldown(owner, method, cd, cd);
    }

    private static int getSharedCooldownLeft(EntityLivingBase owner) {
        // Takes the maximum over methods 0 to 3, meaning the longest single cooldown, not a sum.
        int left = 0;
        left = Math.max(left, getCooldownLeft(owner, (byte) 0));
        left = Math.max(left, getCooldownLeft(owner, (byte) 1));
        left = Math.max(left, getCooldownLeft(owner, (byte) 2));
        left = Math.max(left, getCooldownLeft(owner, (byte) 3));
        return left;
    }

    private static byte getLongestCooldownMethod(EntityLivingBase owner) {
        // Strict comparisons keep the earlier method on ties, with normal first. When nothing is
        // active, 0 is returned.
        byte method = 0;
        int left = getCooldownLeft(owner, method);
        int rush = getCooldownLeft(owner, (byte) 1);
        if (rush > left) { left = rush; method = 1; }
        int loop = getCooldownLeft(owner, (byte) 2);
        if (loop > left) { left = loop; method = 2; }
        int blast = getCooldownLeft(owner, (byte) 3);
        if (blast > left) { method = 3; }
        return method;
    }

    private static int getCooldownLeft(EntityLivingBase owner, byte method) {
        if (owner == null || owner.field_70170_p == null || owner.field_70170_p.field_72995_K) return 0;
        try {
            NBTTagCompound tag = HexUnifiedNBT.entityData(owner);
            if (tag == null) return 0;
            String key = cooldownTag(method);
            long end = tag.func_74763_f(key);
            // A missing key reads as 0 and means no cooldown.
            if (end <= 0L) return 0;
            long now = serverNow(owner.field_70170_p);
            long left = end - now;
            if (left <= 0L) {
                // Reading removes expired entries as a side effect.
                tag.func_82580_o(key);
                return 0;
            }
            int max = cooldownForMethod(owner, method);
            // Clamp stored cooldowns that are longer than the current maximum.
            if (max > 0 && left > max) {
                // Example: end 1300, now 1000, max 200. The remaining 300 is cut to 200 and the
                // end rewritten to 1200, so a shorter config or larger reduction also shortens
                // stored cooldowns.
                left = max;
                tag.func_74772_a(key, now + left);
            }
            // Any exception reports no cooldown.
            return (int) Math.min(Integer.MAX_VALUE, left);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * The key joins the prefix with methodName; method 1 gives HexDragonFistCooldownEnd_rush. The
     * stored value is an absolute end tick.
     */
    private static String cooldownTag(byte method) {
        return TAG_DF_COOLDOWN_END_PREFIX + methodName(method);
    }

    private static int cooldownForMethod(byte method) {
        // Negative config values become 0, which disables that cooldown. Any byte other than 1 to
        // 3 uses the normal setting.
        if (method == 1) return Math.max(0, ModConfig.dragonFistRushCooldownTicks);
        if (method == 2) return Math.max(0, ModConfig.dragonFistLoopCooldownTicks);
        if (method == 3) return Math.max(0, ModConfig.dragonFistBlastCooldownTicks);
        return Math.max(0, ModConfig.dragonFistNormalCooldownTicks);
    }

    private static int cooldownForMethod(EntityLivingBase owner, byte method) {
        // Both starting and clamping a cooldown use this reduced figure.
        return HexCooldownReductionHelper.applyCooldownReduction(owner, cooldownForMethod(method));
    }

    private static String methodName(byte method) {
        if (method == 1) return "rush";
        if (method == 2) return "loop";
        if (method == 3) return "blast";
        return "normal";
    }

    private static long serverNow(World fallback) {
        try {
            // Dimension 0's time is used when that world is loaded, so end ticks compare on one
            // clock whatever world the caster is in. Otherwise the given world's time is used, or
            // 0 when there is no world.
            World overworld = DimensionManager.getWorld(0);
            if (overworld != null) return overworld.func_82737_E();
        } catch (Throwable ignored) {}
        return fallback == null ? 0L : fallback.func_82737_E();
    }

    private static void syncCooldown(EntityLivingBase owner, byte method, int remainingTicks, int maxTicks) {
        // Only server players get a packet, and only once the channel exists. Send failures are
        // ignored.
        if (!(owner instanceof EntityPlayerMP)) return;
        try {
            if (HexFracNet.CHANNEL != null) {
                HexFracNet.CHANNEL.sendTo(new PacketDragonFistCooldownSync(
                        methodName(method), remainingTicks, Math.max(1, maxTicks)), (EntityPlayerMP) owner);
            }
        } catch (Throwable ignored) {}
    }

    // ----- Damage helpers -----
    private static float baseDamageForCaster(EntityLivingBase owner, float requestedDamage) {
        // Zero or negative requests fall back to 260. Players get the larger of this and their
        // stat value.
        float base = requestedDamage <= 0.0F ? 260.0F : requestedDamage;
        if (!(owner instanceof EntityPlayer)) return base;
        float statDmg = playerStatDamage((EntityPlayer) owner);
        return Math.max(base, statDmg);
    }

    private static float playerStatDamage(EntityPlayer player) {
        if (player == null) return 260.0F;
        double str = 0.0D;
        double melee = 0.0D;
        try {
            HexPlayerStats.Snapshot snap = HexPlayerStats.snapshot(player);
            // Effective strength, floored at 0; a missing snapshot or an exception leaves it at 0.
            if (snap != null) str = Math.max(0.0D, snap.getStatEffective("str"));
        } catch (Throwable ignored) {}
        // Melee sums main_attack and main_attack_boost, then takes the SharedMonsterAttributes
        // value read below if that is larger.
        melee = Math.max(melee, readAttribute(player, "main_attack"));
        melee += Math.max(0.0D, readAttribute(player, "main_attack_boost"));
        try {
            IAttributeInstance at =
                    player.func_110148_a(SharedMonsterAttributes.field_111264_e);
            if (at != null) melee = Math.max(melee, at.func_111126_e());
        } catch (Throwable ignored) {}

        // Example: strength 100 and melee 50 give 5000 + 1600 + 100 = 6700. Both inputs are
        // floored at 0, so any finite result is at least 5000.
        double scaled = 5000.0D + str * 16.0D + melee * 2.0D;
        // NaN or infinite results fall back to 260; the next line caps the value at two billion.
        if (Double.isNaN(scaled) || Double.isInfinite(scaled) || scaled < 260.0D) scaled = 260.0D;
        if (scaled > 2_000_000_000.0D) scaled = 2_000_000_000.0D;
        return (float) scaled;
    }

    private static double readAttribute(EntityPlayer player, String name) {
        // Null or empty names, missing attributes, negative values and exceptions all read as 0.
        if (player == null || name == null || name.length() <= 0) return 0.0D;
        try {
            IAttributeInstance inst =
                    player.func_110140_aT().func_111152_a(name);
            return inst == null ? 0.0D : Math.max(0.0D, inst.func_111126_e());
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    private static float damageForMethod(float base, byte method) {
        // Multipliers are rush 1.18, loop 1.32, blast 1.25 and 1.10 otherwise. A base of 1000
        // gives 1180, 1320, 1250 or 1100.
        if (method == 1) return base * 1.18F;
        if (method == 2) return base * 1.32F;
        if (method == 3) return base * 1.25F;
        return base * 1.10F;
    }
}
