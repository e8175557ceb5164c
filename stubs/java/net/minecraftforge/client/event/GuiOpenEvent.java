// Stand-in for Forge's GuiOpenEvent: posted on MinecraftForge.EVENT_BUS when the client is
// about to show a screen (null when the screen closes).
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

import net.minecraft.client.gui.GuiScreen;

public class GuiOpenEvent extends Event {
    public GuiScreen gui;

    public GuiOpenEvent(GuiScreen gui) {
        this.gui = gui;
    }
}
