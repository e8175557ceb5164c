// Stand-in host: Minecraft's integrated server and client in one JVM with one player. It runs
// FML's lifecycle for the mods, joins the player's client to the server over an in-memory
// connection, mirrors the server world on the client (entities, blocks, inventory slots, as
// Minecraft's tracker and container sync do) and ticks both sides.
package host;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.IWorldAccess;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

import org.lwjgl.input.Keyboard;

public class Host {
    public final Minecraft mc;
    public final MinecraftServer server;
    public final WorldServer world;
    public final WorldClient clientWorld;
    public final EntityPlayerMP player;
    public final EntityClientPlayerMP clientPlayer;
    private final ItemStack[] sentSlots = new ItemStack[40];
    private final Map<Entity, Entity> mirrors = new HashMap<Entity, Entity>();
    private static Host instance;

    private Host() throws Exception {
        mc = new Minecraft();
        Loader.instance().loadMods();
        // As FML finishes loading the mods, the client reloads its resources: the items atlas is stitched.
        mc.func_110434_K().func_130088_a(TextureMap.field_110576_c, new TextureMap(1, "textures/items"));
        server = new MinecraftServer();
        world = server.func_71218_a(0);
        clientWorld = new WorldClient(0);
        world.func_72954_a(new Tracker());
        Loader.instance().serverStarting();
        NetworkManager[] connection = NetworkManager.localPair();
        NetHandlerPlayClient netHandler = new NetHandlerPlayClient(mc, connection[1]);
        player = server.connect("Player", connection[0]);
        clientPlayer = new EntityClientPlayerMP(mc, clientWorld, player.func_70005_c_(), netHandler);
        clientPlayer.func_145769_d(player.func_145782_y());
        clientPlayer.func_70107_b(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        mc.joinWorld(clientWorld, clientPlayer, netHandler);
        mirrors.put(player, clientPlayer);
    }

    /** Starts Minecraft with the mods on the class path and joins one player (once per JVM). */
    public static synchronized Host boot() throws Exception {
        if (instance == null) instance = new Host();
        return instance;
    }

    /** A second player on the server, without a client of its own; what is sent to it waits in its connection. */
    public EntityPlayerMP connectOther(String name) {
        EntityPlayerMP other = server.connect(name, NetworkManager.localPair()[0]);
        other.func_70107_b(player.field_70165_t + 1.0D, player.field_70163_u, player.field_70161_v);
        Entity mirror = mirrors.get(other);
        if (mirror != null) mirror.func_70107_b(other.field_70165_t, other.field_70163_u, other.field_70161_v);
        return other;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.func_71217_p();
            syncToClient();
            clientPlayer.field_71158_b.field_78900_b = axis(Keyboard.KEY_W, Keyboard.KEY_S);
            clientPlayer.field_71158_b.field_78902_a = axis(Keyboard.KEY_A, Keyboard.KEY_D);
            clientPlayer.field_71158_b.field_78901_c = Keyboard.isKeyDown(Keyboard.KEY_SPACE);
            clientPlayer.field_71158_b.field_78899_d = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
            // The sprint key sprints while moving forward; the entity-action packet carries sprint and sneak to the server.
            clientPlayer.func_70031_b(Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) && clientPlayer.field_71158_b.field_78900_b > 0.0F);
            clientPlayer.func_70095_a(clientPlayer.field_71158_b.field_78899_d);
            player.func_70031_b(clientPlayer.func_70051_ag());
            player.func_70095_a(clientPlayer.func_70093_af());
            mc.func_71407_l();
        }
    }

    private static float axis(int positive, int negative) {
        return (Keyboard.isKeyDown(positive) ? 1.0F : 0.0F) - (Keyboard.isKeyDown(negative) ? 1.0F : 0.0F);
    }

    /** What the client sees of the server: other entities' places, and changed inventory slots. */
    private void syncToClient() {
        for (Map.Entry<Entity, Entity> e : mirrors.entrySet()) {
            Entity from = e.getKey();
            Entity to = e.getValue();
            if (from == player) continue;
            to.func_70107_b(from.field_70165_t, from.field_70163_u, from.field_70161_v);
            to.field_70177_z = from.field_70177_z;
            to.field_70125_A = from.field_70125_A;
        }
        for (int slot = 0; slot < 40; slot++) {
            ItemStack now = slot < 36 ? player.field_71071_by.field_70462_a[slot] : player.field_71071_by.field_70460_b[slot - 36];
            if (ItemStack.func_77989_b(now, sentSlots[slot])) continue;
            sentSlots[slot] = now == null ? null : now.func_77946_l();
            ItemStack copy = now == null ? null : now.func_77946_l();
            if (slot < 36) clientPlayer.field_71071_by.field_70462_a[slot] = copy;
            else clientPlayer.field_71071_by.field_70460_b[slot - 36] = copy;
        }
        clientPlayer.field_71071_by.field_70461_c = player.field_71071_by.field_70461_c;
    }

    /** The client's copy of a server entity. */
    public Entity mirror(Entity serverEntity) {
        return mirrors.get(serverEntity);
    }

    public void teleport(double x, double y, double z) {
        player.func_70107_b(x, y, z);
        clientPlayer.func_70107_b(x, y, z);
    }

    public void quit() {
        server.disconnect(player);
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
    }

    /** Minecraft's entity tracker and block updates, done in memory. */
    private final class Tracker implements IWorldAccess {
        public void func_72703_a(Entity entity) {
            if (clientPlayer == null && entity instanceof EntityPlayerMP) return;
            try {
                Entity copy = entity instanceof EntityPlayerMP
                        ? new EntityOtherPlayerMP(clientWorld, entity.func_70005_c_())
                        : entity.getClass().getConstructor(World.class).newInstance(clientWorld);
                copy.func_145769_d(entity.func_145782_y());
                copy.func_70107_b(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
                copy.field_70130_N = entity.field_70130_N;
                copy.field_70131_O = entity.field_70131_O;
                mirrors.put(entity, copy);
                clientWorld.func_72838_d(copy);
            } catch (Exception e) {
                throw new RuntimeException("No client copy of " + entity.getClass().getName(), e);
            }
        }

        public void func_72709_b(Entity entity) {
            Entity copy = mirrors.remove(entity);
            if (copy != null) clientWorld.func_72900_e(copy);
        }

        public void func_147586_a(int x, int y, int z) {
            Block block = world.func_147439_a(x, y, z);
            clientWorld.func_147449_b(x, y, z, block);
        }
    }
}
