// Stand-in for Minecraft 1.7.10's IWorldAccess: told when entities come and go and blocks
// change (the host's tracker listens here to mirror the server world on the client).
package net.minecraft.world;

import net.minecraft.entity.Entity;

public interface IWorldAccess {
    /** onEntityCreate */
    void func_72703_a(Entity entity);

    /** onEntityDestroy */
    void func_72709_b(Entity entity);

    /** markBlockForUpdate */
    void func_147586_a(int x, int y, int z);
}
