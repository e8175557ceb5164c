// Stand-in for Minecraft 1.7.10's WorldServer: the server's world.
package net.minecraft.world;

public class WorldServer extends World {
    public WorldServer(int dimension) {
        super(false, dimension);
    }

    /** spawnParticle for the players watching: the stand-in renderer draws nothing. */
    public void func_147487_a(String name, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }
}
