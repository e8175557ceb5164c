// Stand-in for CustomNPCs' GuiScript: the script editor screen (known by its class name).
package noppes.npcs.client.gui.script;

import net.minecraft.client.gui.GuiScreen;

public class GuiScript extends GuiScreen {
}
