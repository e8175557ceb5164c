// Stand-in for CustomNPCs' GuiDialogInteract: the screen of an NPC's dialog. Its text goes
// through CustomNpcHyperTextHooks.drawString first, as CustomNPCs' dialog code calls it, and
// through the screen's font when the hook leaves it.
package noppes.npcs.client.gui.player;

import com.example.examplemod.client.CustomNpcHyperTextHooks;

import net.minecraft.client.gui.GuiScreen;

public class GuiDialogInteract extends GuiScreen {
    private final String text;

    public GuiDialogInteract(String text) {
        this.text = text;
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        if (CustomNpcHyperTextHooks.drawString(text, 10, 10, 0xE0E0E0, true) == Integer.MIN_VALUE) {
            field_146289_q.func_78261_a(text, 10, 10, 0xE0E0E0);
        }
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
