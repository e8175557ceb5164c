// Stand-in for Minecraft 1.7.10's Minecraft client: the local player and world, the open
// screen, the font, input settings, the HUD, the client tick and a frame render that runs the
// mod's drawing code (the stand-in draws nothing but keeps the text of the frame).
package net.minecraft.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft field_71432_P;

    public EntityClientPlayerMP field_71439_g;
    public WorldClient field_71441_e;
    public GuiScreen field_71462_r;
    public GameSettings field_71474_y = new GameSettings();
    private final TextureManager field_71446_o = new TextureManager();
    public FontRenderer field_71466_p = new FontRenderer(field_71474_y, new ResourceLocation("textures/font/ascii.png"), field_71446_o, false);
    public int field_71443_c = 854;
    public int field_71440_d = 480;
    public EntityLivingBase field_71451_h;
    public GuiIngame field_71456_v = new GuiIngame();
    private final SoundHandler field_147127_av = new SoundHandler();
    private final RenderPlayer renderPlayer = new RenderPlayer();
    private final List<Runnable> scheduled = new ArrayList<Runnable>();
    private NetHandlerPlayClient netHandler;

    public Minecraft() {
        field_71432_P = this;
    }

    public static Minecraft func_71410_x() { return field_71432_P; }

    public static long func_71386_F() { return System.nanoTime() / 1000000L; }

    public TextureManager func_110434_K() { return field_71446_o; }

    public SoundHandler func_147118_V() { return field_147127_av; }

    /** getNetHandler */
    public NetHandlerPlayClient func_147114_u() { return netHandler; }

    /** The client joins a world through its end of the connection. */
    public void joinWorld(WorldClient world, EntityClientPlayerMP player, NetHandlerPlayClient handler) {
        field_71441_e = world;
        field_71439_g = player;
        field_71451_h = player;
        netHandler = handler;
        world.func_72838_d(player);
    }

    /** addScheduledTask: runs on the next client tick. */
    public void func_152344_a(Runnable task) {
        synchronized (scheduled) {
            scheduled.add(task);
        }
    }

    /** displayGuiScreen */
    public void func_147108_a(GuiScreen screen) {
        // Whether a listener cancels the GuiOpenEvent or swaps its screen, the requested screen
        // still opens here, unlike Forge's client, which keeps the current screen when the event
        // is cancelled and otherwise opens the event's screen.
        MinecraftForge.EVENT_BUS.post(new GuiOpenEvent(screen));
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) {
            ScaledResolution res = new ScaledResolution(this, field_71443_c, field_71440_d);
            screen.func_146280_a(this, res.func_78326_a(), res.func_78328_b());
        }
    }

    /** runTick */
    public void func_71407_l() {
        // No mouse or keyboard events are read here, unlike Minecraft's runTick, which polls them
        // every tick; Example passes clicks and keys to the open screen and the key bindings
        // itself.
        List<Runnable> tasks;
        synchronized (scheduled) {
            tasks = new ArrayList<Runnable>(scheduled);
            scheduled.clear();
        }
        for (Runnable task : tasks) task.run();
        if (netHandler != null) netHandler.func_147298_b().func_74428_b();
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (field_71462_r != null) field_71462_r.func_73876_c();
        if (field_71441_e != null) {
            field_71441_e.func_72835_b();
            field_71441_e.func_72939_s();
        }
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: players, the held and hotbar items, the HUD overlays and the open screen. */
    public void renderFrame(int mouseX, int mouseY) {
        FontRenderer.beginFrame();
        if (field_71441_e == null || field_71439_g == null) return;
        for (Object o : new ArrayList<Object>(field_71441_e.field_73010_i)) {
            EntityPlayer p = (EntityPlayer) o;
            renderPlayer.func_76986_a(p, p.field_70165_t, p.field_70163_u, p.field_70161_v, p.field_70177_z, 1.0F);
        }
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(1.0F));
        ItemStack held = field_71439_g.func_70694_bm();
        IItemRenderer heldRenderer = MinecraftForgeClient.getItemRenderer(held, IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON);
        if (heldRenderer != null) heldRenderer.renderItem(IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON, held, null, field_71439_g);
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = field_71439_g.field_71071_by.field_70462_a[slot];
            IItemRenderer r = MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.INVENTORY);
            if (r != null) r.renderItem(IItemRenderer.ItemRenderType.INVENTORY, stack, (Object) null);
        }
        field_71456_v.func_73830_a();
        if (field_71462_r != null) field_71462_r.func_73863_a(mouseX, mouseY, 1.0F);
    }
}
