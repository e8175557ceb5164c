// Stand-in for Minecraft 1.7.10's GuiIngame (Forge's overlay events included): the chat and
// the in-game HUD, whose overlays the mods draw on Forge's RenderGameOverlayEvent.
package net.minecraft.client.gui;

import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiIngame extends Gui {
    private final GuiNewChat field_73840_e = new GuiNewChat();

    public GuiNewChat func_73827_b() { return field_73840_e; }

    /** renderGameOverlay */
    public void func_73830_a() {
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(RenderGameOverlayEvent.ElementType.HOTBAR));
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(RenderGameOverlayEvent.ElementType.ALL));
    }
}
