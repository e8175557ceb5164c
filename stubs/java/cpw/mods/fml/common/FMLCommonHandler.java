// Stand-in for FML's FMLCommonHandler: the FML event bus, the running server, player ticks.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() { return INSTANCE; }

    public EventBus bus() { return bus; }

    public MinecraftServer getMinecraftServerInstance() { return MinecraftServer.func_71276_C(); }

    public void onPlayerPreTick(EntityPlayer player) {
        bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
    }

    public void onPlayerPostTick(EntityPlayer player) {
        bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }
}
