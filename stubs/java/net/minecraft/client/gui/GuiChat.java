// Stand-in for Minecraft 1.7.10's GuiChat: the open chat line.
package net.minecraft.client.gui;

public class GuiChat extends GuiScreen {
}
