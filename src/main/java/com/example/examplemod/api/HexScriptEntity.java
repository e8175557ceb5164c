/*
 * Helpers that scripts call with loosely typed objects. living, playerMP and world all go through
 * entity(), so any object that cannot be resolved yields null rather than an exception.
 * findLookTarget is separate geometry that picks the nearest living entity near the caster's view
 * line.
 */
package com.example.examplemod.api;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Resolves what scripts hand the API: an entity itself, a CustomNPCs script wrapper of one
 * (read through its getMCEntity), or a world.
 */
public final class HexScriptEntity {

    private HexScriptEntity() {}

    /**
     * Tries a direct Entity first, then calls a public no-argument getMCEntity by reflection. A
     * missing method, a failing call or a non-Entity result all give null.
     */
    public static Entity entity(Object obj) {
        if (obj instanceof Entity) return (Entity) obj;
        if (obj == null) return null;
        try {
            Object mc = obj.getClass().getMethod("getMCEntity").invoke(obj);
            return mc instanceof Entity ? (Entity) mc : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static EntityLivingBase living(Object obj) {
        Entity entity = entity(obj);
        return entity instanceof EntityLivingBase ? (EntityLivingBase) entity : null;
    }

    public static EntityPlayerMP playerMP(Object obj) {
        Entity entity = entity(obj);
        return entity instanceof EntityPlayerMP ? (EntityPlayerMP) entity : null;
    }

    /**
     * A World is returned as is. Otherwise the resolved entity's world is used, or null when
     * nothing resolves.
     */
    public static World world(Object obj) {
        if (obj instanceof World) return (World) obj;
        Entity entity = entity(obj);
        return entity == null ? null : entity.field_70170_p;
    }

    /** The nearest living entity on the caster's line of sight within range, or null. */
    public static EntityLivingBase findLookTarget(EntityLivingBase caster, double range) {
        if (caster == null || caster.field_70170_p == null) return null;
        Vec3 look = caster.func_70040_Z();
        double eyeY = caster.field_70163_u + caster.func_70047_e();
        EntityLivingBase best = null;
        // Starts at range and shrinks to each accepted hit's distance, so a later entity must be
        // strictly nearer along the line to replace the current best.
        double bestDistance = range;
        // Checks every entity in the caster's world, skipping non-living ones and the caster
        // itself.
        for (Object obj : caster.field_70170_p.field_72996_f) {
            if (!(obj instanceof EntityLivingBase) || obj == caster) continue;
            EntityLivingBase target = (EntityLivingBase) obj;
            if (target.field_70128_L) continue;
            double dx = target.field_70165_t - caster.field_70165_t;
            // Aims at the target's vertical middle (half of field_70131_O above its position),
            // measured from the caster's eye height.
            double dy = target.field_70163_u + target.field_70131_O * 0.5D - eyeY;
            double dz = target.field_70161_v - caster.field_70161_v;
            // Dot product of the offset with the look vector, used as distance along the sight
            // line. Anything behind the caster (<= 0) or beyond the current best is skipped.
            double along = dx * look.field_72450_a + dy * look.field_72448_b + dz * look.field_72449_c;
            if (along <= 0.0D || along > bestDistance) continue;
            // Removes the along-line part, leaving the perpendicular miss vector from the sight
            // line to the target.
            double offX = dx - look.field_72450_a * along;
            double offY = dy - look.field_72448_b * along;
            double offZ = dz - look.field_72449_c * along;
            // Hit radius is half the larger of the target's two size fields plus 0.5. For sizes
            // 0.6 and 1.8 that is 0.9 + 0.5 = 1.4, so the miss must be within 1.4 (compared
            // squared).
            double reach = Math.max(target.field_70130_N, target.field_70131_O) * 0.5D + 0.5D;
            if (offX * offX + offY * offY + offZ * offZ > reach * reach) continue;
            best = target;
            bestDistance = along;
        }
        return best;
    }
}
