// Stand-in for Minecraft 1.7.10's EntityLivingBase: health, attributes, body yaw, held item.
package net.minecraft.entity;

import net.minecraft.entity.ai.attributes.BaseAttributeMap;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public abstract class EntityLivingBase extends Entity {
    public float field_70761_aq;
    public float field_70760_ar;
    private float health = 20.0F;
    private BaseAttributeMap field_110155_d;

    public EntityLivingBase(World world) {
        super(world);
    }

    public float func_110143_aJ() { return health; }

    /** setHealth */
    public void func_70606_j(float value) {
        // Minecraft clamps health to the range from zero to maximum health and removes the entity
        // only after its death animation; this stub stores any value and marks the entity dead at
        // once at zero or below.
        health = value;
        if (health <= 0.0F) func_70106_y();
    }

    public ItemStack func_70694_bm() { return null; }

    public float func_70678_g(float partialTicks) { return 0.0F; }

    public BaseAttributeMap func_110140_aT() {
        if (field_110155_d == null) {
            field_110155_d = new BaseAttributeMap();
            field_110155_d.func_111150_b(SharedMonsterAttributes.field_111264_e);
        }
        return field_110155_d;
    }

    public IAttributeInstance func_110148_a(IAttribute attribute) {
        return func_110140_aT().func_111151_a(attribute);
    }

    public boolean func_70097_a(DamageSource source, float amount) {
        if (field_70128_L || field_70170_p == null || field_70170_p.field_72995_K || amount <= 0.0F) return false;
        // Minecraft applies armour, the hurt cooldown and knockback first; this stub takes the
        // full amount straight off health.
        func_70606_j(health - amount);
        return true;
    }

    /** entityInit, readEntityFromNBT, writeEntityToNBT: the stand-in saves nothing. */
    protected void func_70088_a() {}

    protected void func_70037_a(NBTTagCompound tag) {}

    protected void func_70014_b(NBTTagCompound tag) {}

    /** What the example prints for a living entity: its class, name, id, health and motion while it moves. */
    public String toString() {
        return getClass().getSimpleName() + "['" + func_70005_c_() + "'/" + func_145782_y() + ", health=" + health
                + (field_70128_L ? ", dead" : "") + (field_70159_w == 0.0D && field_70181_x == 0.0D && field_70179_y == 0.0D ? ""
                : String.format(", motion=%.3f/%.3f/%.3f", field_70159_w, field_70181_x, field_70179_y)) + "]";
    }
}
