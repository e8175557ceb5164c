// Stand-in for Minecraft 1.7.10's World: a flat world (stone below y 64, air above, blocks set
// on top of that), its time, its entities by id and its players.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MathHelper;

/**
 * A flat world with blocks stored by coordinate key, entities by id and a tick counter; listeners
 * hear of entity and block changes.
 */
public abstract class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w = new WorldProvider();
    public List field_73010_i = new ArrayList();
    public List field_72996_f = new ArrayList();
    private final Map<Integer, Entity> entitiesById = new HashMap<Integer, Entity>();
    private final Map<String, Block> blocks = new HashMap<String, Block>();
    private final List<IWorldAccess> accesses = new ArrayList<IWorldAccess>();
    private long totalTime;

    protected World(boolean remote, int dimension) {
        field_72995_K = remote;
        field_73011_w.field_76574_g = dimension;
    }

    public long func_82737_E() { return totalTime; }

    /** addWorldAccess */
    public void func_72954_a(IWorldAccess access) { accesses.add(access); }

    public Entity func_73045_a(int id) { return entitiesById.get(id); }

    public boolean func_72838_d(Entity entity) {
        if (entitiesById.containsKey(entity.func_145782_y())) return false;
        entity.field_70170_p = this;
        entity.field_71093_bK = field_73011_w.field_76574_g;
        entitiesById.put(entity.func_145782_y(), entity);
        field_72996_f.add(entity);
        if (entity instanceof EntityPlayer) field_73010_i.add(entity);
        for (IWorldAccess access : accesses) access.func_72703_a(entity);
        return true;
    }

    /** removeEntity */
    public void func_72900_e(Entity entity) {
        entity.func_70106_y();
        entitiesById.remove(entity.func_145782_y());
        field_72996_f.remove(entity);
        field_73010_i.remove(entity);
        for (IWorldAccess access : accesses) access.func_72709_b(entity);
    }

    public Block func_147439_a(int x, int y, int z) {
        Block block = blocks.get(x + "," + y + "," + z);
        if (block != null) return block;
        return y < 64 ? Blocks.field_150348_b : Blocks.field_150350_a;
    }

    /** setBlock */
    public boolean func_147449_b(int x, int y, int z, Block block) {
        blocks.put(x + "," + y + "," + z, block);
        for (IWorldAccess access : accesses) access.func_147586_a(x, y, z);
        return true;
    }

    /** The boxes of the solid blocks that the box touches. */
    public List func_72945_a(Entity entity, AxisAlignedBB box) {
        // Minecraft also adds the collision boxes of nearby entities and uses each block's own
        // shapes; this stub returns only one whole-block box for each block whose material is
        // solid.
        List<AxisAlignedBB> out = new ArrayList<AxisAlignedBB>();
        for (int x = MathHelper.func_76128_c(box.field_72340_a); x <= MathHelper.func_76128_c(box.field_72336_d); x++) {
            for (int y = MathHelper.func_76128_c(box.field_72338_b); y <= MathHelper.func_76128_c(box.field_72337_e); y++) {
                for (int z = MathHelper.func_76128_c(box.field_72339_c); z <= MathHelper.func_76128_c(box.field_72334_f); z++) {
                    if (!func_147439_a(x, y, z).func_149688_o().func_76230_c()) continue;
                    AxisAlignedBB block = AxisAlignedBB.func_72330_a(x, y, z, x + 1, y + 1, z + 1);
                    if (block.func_72326_a(box)) out.add(block);
                }
            }
        }
        return out;
    }

    /** spawnParticle: the stand-in renderer draws nothing. */
    public void func_72869_a(String name, double x, double y, double z, double vx, double vy, double vz) {
    }

    /** playSoundAtEntity: the stand-in plays nothing. */
    public void func_72956_a(Entity entity, String sound, float volume, float pitch) {
    }

    /** tick: the world's clock. */
    public void func_72835_b() {
        // Only the clock advances here, while Minecraft's world tick also handles weather, block
        // updates and mob spawning.
        totalTime++;
    }

    /** updateEntities: each entity's update; dead ones leave the world. */
    public void func_72939_s() {
        for (Object o : new ArrayList<Object>(field_72996_f)) {
            Entity e = (Entity) o;
            e.field_70142_S = e.field_70165_t;
            e.field_70137_T = e.field_70163_u;
            e.field_70136_U = e.field_70161_v;
            if (!e.field_70128_L) e.func_70071_h_();
            if (e.field_70128_L) func_72900_e(e);
        }
    }
}
