package com.example.examplemod.entity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

/**
 * Dragon Fist dragon. The strike variant (0) flies to its target, or along its direction when
 * it has none, and hurts the first living entity it reaches other than its owner; with dragon
 * form on it carries the owner along. The visual variant (1) stays with its owner and hurts
 * nothing. Both end after their life.
 */
public class EntityHexDragon extends Entity {
    private static final float BASE_SIZE = 1.5F;
    private static final double SPEED = 1.2D;
    /**
     * Keys are weakly held, so an owner referenced nowhere else drops out on its own. An owner has
     * at most one active dragon. Every access locks on the map.
     */
    private static final Map<EntityLivingBase, EntityHexDragon> ACTIVE = new WeakHashMap<EntityLivingBase, EntityHexDragon>();

    private EntityLivingBase owner;
    private EntityLivingBase target;
    private byte variant;
    private byte attackMethod;
    private float damage;
    private boolean ownerDragonForm;
    /**
     * Only dirZ starts at 1, so until a direction is set the heading is the unit vector along +Z.
     */
    private double dirX, dirY, dirZ = 1.0D;
    /**
     * Compared with the entity's age in ticks and ended once the age is past it, so 60 ends the
     * dragon on its 61st tick.
     */
    private int life = 60;

    public EntityHexDragon(World w) {
        super(w);
        func_70105_a(BASE_SIZE, BASE_SIZE);
    }

    public EntityHexDragon(World w, EntityLivingBase owner, EntityLivingBase target, byte variant) {
        this(w);
        this.owner = owner;
        this.target = target;
        this.variant = variant;
        if (owner != null) {
            Vec3 look = owner.func_70040_Z();
            setDirection((float) look.field_72450_a, (float) look.field_72448_b, (float) look.field_72449_c);
            func_70107_b(owner.field_70165_t, owner.field_70163_u + owner.func_70047_e() * 0.75D, owner.field_70161_v);
        }
    }

    /** Ends the owner's active dragon, if any. */
    public static void killActiveForOwner(EntityLivingBase owner) {
        EntityHexDragon old;
        synchronized (ACTIVE) {
            old = ACTIVE.remove(owner);
        }
        if (old != null) old.func_70106_y();
    }

    /** Makes this dragon its owner's active one. */
    public void bindActiveOwner() {
        // An ownerless dragon is never registered.
        if (owner == null) return;
        synchronized (ACTIVE) {
            ACTIVE.put(owner, this);
        }
    }

    public void setAttackMethod(byte m) { attackMethod = m; }

    /**
     * Negative damage becomes zero.
     */
    public void setDamage(float d) { damage = Math.max(0.0F, d); }

    public void setOwnerDragonFormEnabled(boolean b) { ownerDragonForm = b; }

    public void setDirection(float x, float y, float z) {
        // Example: (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8).
        double len = Math.sqrt(x * x + y * y + z * z);
        // A zero-length vector, such as a target at the dragon's own spot, keeps the previous
        // heading.
        if (len < 1.0E-6D) return;
        dirX = x / len;
        dirY = y / len;
        dirZ = z / len;
    }

    /**
     * Life is at least one tick.
     */
    public void setLife(int t) { life = Math.max(1, t); }

    public void setScale(float s) {
        // This box also sets the reach in firstReached.
        func_70105_a(BASE_SIZE * s, BASE_SIZE * s);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // The client's copy is placed by the server's tracking.
        if (field_70170_p == null || field_70170_p.field_72995_K) return;
        // Nothing is saved, so a dragon built from the world alone has no owner and ends on its
        // first server tick.
        if (owner == null || owner.field_70128_L || field_70173_aa > life) {
            func_70106_y();
            return;
        }
        // The visual variant sits 0.5 above the owner's height. It never moves on its own or
        // strikes.
        if (variant == 1) {
            func_70107_b(owner.field_70165_t, owner.field_70163_u + owner.field_70131_O + 0.5D, owner.field_70161_v);
            return;
        }
        // Each tick it re-aims at the target's mid-height. A null or dead target leaves the last
        // heading.
        if (target != null && !target.field_70128_L) {
            setDirection((float) (target.field_70165_t - field_70165_t),
                    (float) (target.field_70163_u + target.field_70131_O * 0.5D - field_70163_u),
                    (float) (target.field_70161_v - field_70161_v));
        }
        // At 1.2 blocks a tick, the default 60-tick life covers 72 blocks.
        func_70107_b(field_70165_t + dirX * SPEED, field_70163_u + dirY * SPEED, field_70161_v + dirZ * SPEED);
        if (ownerDragonForm) {
            owner.func_70107_b(field_70165_t, field_70163_u, field_70161_v);
            owner.field_70143_R = 0.0F;
        }
        EntityLivingBase struck = firstReached();
        // A dragon strikes once at most: it ends on the hit. The damage is credited to the owner.
        if (struck != null) {
            struck.func_70097_a(DamageSource.func_76358_a(owner), damage);
            func_70106_y();
        }
    }

    // The dragon lives a few seconds with its owner and target in memory; nothing is watched or saved.
    @Override
    protected void func_70088_a() {
    }

    @Override
    protected void func_70037_a(NBTTagCompound tag) {
    }

    @Override
    protected void func_70014_b(NBTTagCompound tag) {
    }

    @Override
    public void func_70106_y() {
        super.func_70106_y();
        synchronized (ACTIVE) {
            // The entry is removed only while it still points here, so ending a replaced dragon
            // never removes its successor.
            if (owner != null && ACTIVE.get(owner) == this) ACTIVE.remove(owner);
        }
    }

    /** The nearest living entity, other than the owner, whose box the dragon's body touches. */
    private EntityLivingBase firstReached() {
        EntityLivingBase best = null;
        double bestDistance = Double.MAX_VALUE;
        double half = field_70130_N * 0.5D;
        // Every loaded entity in the world is scanned each tick.
        for (Object o : field_70170_p.field_72996_f) {
            // Skipping the owner keeps a carried owner from being struck.
            if (!(o instanceof EntityLivingBase) || o == owner) continue;
            EntityLivingBase e = (EntityLivingBase) o;
            if (e.field_70128_L) continue;
            // Half widths are summed. A 1.5-wide dragon and a 0.6-wide target touch within 1.05 on
            // X and Z.
            double reach = e.field_70130_N * 0.5D + half;
            if (Math.abs(e.field_70165_t - field_70165_t) > reach || Math.abs(e.field_70161_v - field_70161_v) > reach
                    || field_70163_u < e.field_70163_u - half || field_70163_u > e.field_70163_u + e.field_70131_O + half) continue;
            double d = func_70068_e(e);
            if (d < bestDistance) {
                best = e;
                bestDistance = d;
            }
        }
        return best;
    }
}
