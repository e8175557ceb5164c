// Stand-in for CustomNPCs' GuiNpcDisplay: the screen where an operator edits an NPC's looks.
package noppes.npcs.client.gui.mainmenu;

import net.minecraft.client.gui.GuiScreen;
import noppes.npcs.entity.EntityNPCInterface;

public class GuiNpcDisplay extends GuiScreen {
    public EntityNPCInterface npc;

    public GuiNpcDisplay(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        field_146289_q.func_78276_b("Name: " + npc.func_70005_c_(), 10, 10, 0xFFFFFF);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
