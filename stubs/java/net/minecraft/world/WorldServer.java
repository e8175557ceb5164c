// Stand-in for Minecraft 1.7.10's WorldServer: the server's world.
package net.minecraft.world;

import net.minecraft.server.MinecraftServer;

public class WorldServer extends World {
    public final MinecraftServer field_73061_a;

    public WorldServer(MinecraftServer server, int dimension) {
        super(false, dimension);
        field_73061_a = server;
    }

    /** spawnParticle for the players watching: the stand-in renderer draws nothing. */
    public void func_147487_a(String name, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }
}
