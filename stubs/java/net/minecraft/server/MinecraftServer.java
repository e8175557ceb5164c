// Stand-in for Minecraft 1.7.10's (integrated) MinecraftServer: one world, the connected
// players, operators, chat, tasks scheduled for the next tick, and the server tick.
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

/**
 * Holds one world for dimension 0, the joined players and operator names; each tick first runs and
 * clears the queued tasks, then ticks connections and the world.
 */
public class MinecraftServer {
    private static MinecraftServer instance;
    private final WorldServer world = new WorldServer(0);
    private final List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();
    private final Set<String> ops = new HashSet<String>();
    private final List<Runnable> scheduled = new ArrayList<Runnable>();

    public MinecraftServer() {
        instance = this;
    }

    /** getServer */
    public static MinecraftServer func_71276_C() { return instance; }

    /** worldServerForDimension */
    public WorldServer func_71218_a(int dimension) { return dimension == 0 ? world : null; }

    public List<EntityPlayerMP> players() { return players; }

    public boolean isOp(String name) { return ops.contains(name); }

    public void addOp(String name) { ops.add(name); }

    /** addScheduledTask: runs on the next server tick. */
    public void func_152344_a(Runnable task) {
        synchronized (scheduled) {
            scheduled.add(task);
        }
    }

    /** A player joins through the server's end of a connection. */
    public EntityPlayerMP connect(String name, NetworkManager connection) {
        EntityPlayerMP player = new EntityPlayerMP(this, world, name);
        new NetHandlerPlayServer(connection, player);
        // This stub puts every joining player at one fixed point, not at the world's spawn point
        // as Minecraft does.
        player.func_70107_b(0.5D, 64.0D, 0.5D);
        players.add(player);
        world.func_72838_d(player);
        return player;
    }

    public void disconnect(EntityPlayerMP player) {
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        world.func_72900_e(player);
    }

    public void handleChat(EntityPlayerMP player, String message) {
        ChatComponentText line = new ChatComponentText("<" + player.func_70005_c_() + "> " + message);
        // Forge broadcasts whatever component the handlers left on the event; this stub always
        // sends the line built above.
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, message))) return;
        for (EntityPlayerMP p : new ArrayList<EntityPlayerMP>(players)) p.func_145747_a(line);
    }

    /** tick */
    public void func_71217_p() {
        List<Runnable> tasks;
        synchronized (scheduled) {
            tasks = new ArrayList<Runnable>(scheduled);
            scheduled.clear();
        }
        for (Runnable task : tasks) task.run();
        for (EntityPlayerMP p : new ArrayList<EntityPlayerMP>(players)) p.field_71135_a.field_147371_a.func_74428_b();
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        world.func_72835_b();
        world.func_72939_s();
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
