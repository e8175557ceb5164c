// Stand-in for Minecraft 1.7.10's Entity (with Forge's getEntityData): an id, a world, a
// position, motion, rotation, size, the sprint and sneak flags and the per-entity data tag. It
// keeps state; the stand-in host moves nothing by physics.
package net.minecraft.entity;

import net.minecraft.block.material.Material;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public abstract class Entity {
    private static int field_70152_a;
    private int field_145783_c;

    public World field_70170_p;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double field_70142_S, field_70137_T, field_70136_U;
    public double field_70159_w, field_70181_x, field_70179_y;
    public float field_70177_z, field_70125_A;
    public boolean field_70128_L;
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    public boolean field_70123_F;
    public boolean field_70133_I;
    public float field_70143_R;
    public Entity field_70154_o;
    public int field_70173_aa;
    public int field_71093_bK;
    private boolean invisible;
    private boolean sprinting;
    private boolean sneaking;
    private NBTTagCompound customEntityData;

    public Entity(World world) {
        field_145783_c = field_70152_a++;
        field_70170_p = world;
        if (world != null) field_71093_bK = world.field_73011_w.field_76574_g;
    }

    public NBTTagCompound getEntityData() {
        if (customEntityData == null) customEntityData = new NBTTagCompound();
        return customEntityData;
    }

    public int func_145782_y() { return field_145783_c; }

    /** setEntityId */
    public void func_145769_d(int id) { field_145783_c = id; }

    /**
     * Simple class name here; Minecraft gives the translated entity name.
     */
    public String func_70005_c_() { return getClass().getSimpleName(); }

    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
    }

    protected void func_70105_a(float width, float height) {
        field_70130_N = width;
        field_70131_O = height;
    }

    public Vec3 func_70040_Z() {
        double yaw = Math.toRadians(field_70177_z);
        double pitch = Math.toRadians(field_70125_A);
        return Vec3.func_72443_a(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float func_70047_e() { return field_70131_O * 0.85F; }

    /** isSprinting */
    public boolean func_70051_ag() { return sprinting; }

    /** setSprinting: the host sets it from the sprint key and carries it to the server player. */
    public void func_70031_b(boolean value) { sprinting = value; }

    /** isSneaking */
    public boolean func_70093_af() { return sneaking; }

    /** setSneaking: the host sets it from the sneak key and carries it to the server player. */
    public void func_70095_a(boolean value) { sneaking = value; }

    /**
     * Always false here; Minecraft reads a watched flag.
     */
    public boolean func_82150_aj() { return invisible; }

    /** True when a water block overlaps the entity's box. */
    public boolean func_70090_H() {
        // Live full-box check; Minecraft's is a per-tick flag on a vertically shrunk box.
        if (field_70170_p == null) return false;
        double half = field_70130_N / 2.0D;
        for (int x = MathHelper.func_76128_c(field_70165_t - half + 0.001D); x <= MathHelper.func_76128_c(field_70165_t + half - 0.001D); x++) {
            for (int y = MathHelper.func_76128_c(field_70163_u + 0.001D); y <= MathHelper.func_76128_c(field_70163_u + field_70131_O - 0.001D); y++) {
                for (int z = MathHelper.func_76128_c(field_70161_v - half + 0.001D); z <= MathHelper.func_76128_c(field_70161_v + half - 0.001D); z++) {
                    if (field_70170_p.func_147439_a(x, y, z).func_149688_o() == Material.field_151586_h) return true;
                }
            }
        }
        return false;
    }

    public double func_70068_e(Entity other) {
        double dx = field_70165_t - other.field_70165_t;
        double dy = field_70163_u - other.field_70163_u;
        double dz = field_70161_v - other.field_70161_v;
        return dx * dx + dy * dy + dz * dz;
    }

    /** onUpdate */
    public void func_70071_h_() {
        // Only ages it; Minecraft also updates previous position, water and fire.
        field_70173_aa++;
    }

    /** setDead */
    public void func_70106_y() { field_70128_L = true; }

    /** attackEntityFrom */
    public boolean func_70097_a(DamageSource source, float amount) { return false; }

    /** entityInit, readEntityFromNBT and writeEntityToNBT: each kind of entity gives its own. */
    protected abstract void func_70088_a();

    protected abstract void func_70037_a(NBTTagCompound tag);

    protected abstract void func_70014_b(NBTTagCompound tag);
}
