// Stand-in for Minecraft 1.7.10's GuiIngame (Forge's overlay events included): the chat and
// the in-game HUD, whose overlays the mods draw on Forge's RenderGameOverlayEvent.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiIngame extends Gui {
    private final Minecraft field_73839_d;
    private final GuiNewChat field_73840_e = new GuiNewChat();

    public GuiIngame(Minecraft mc) {
        field_73839_d = mc;
    }

    public GuiNewChat func_73827_b() { return field_73840_e; }

    /** renderGameOverlay */
    public void func_73830_a(float partialTicks, boolean hasScreen, int mouseX, int mouseY) {
        ScaledResolution res = new ScaledResolution(field_73839_d, field_73839_d.field_71443_c, field_73839_d.field_71440_d);
        RenderGameOverlayEvent parent = new RenderGameOverlayEvent(partialTicks, res, mouseX, mouseY);
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, RenderGameOverlayEvent.ElementType.HOTBAR));
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, RenderGameOverlayEvent.ElementType.ALL));
    }
}
