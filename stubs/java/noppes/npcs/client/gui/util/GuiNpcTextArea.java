// Stand-in for CustomNPCs' GuiNpcTextArea: a text box of several lines. drawTextBox hands each
// line to CustomNpcHyperTextHooks as a segment, as CustomNPCs' text area calls it, and draws
// the line with the client's font when the hook leaves it.
package noppes.npcs.client.gui.util;

import com.example.examplemod.client.CustomNpcHyperTextHooks;

import net.minecraft.client.Minecraft;

public class GuiNpcTextArea {
    private final String text;

    public GuiNpcTextArea(String text) {
        this.text = text;
    }

    /** drawTextBox */
    public void func_146194_f() {
        CustomNpcHyperTextHooks.resetTextAreaDrawState(this);
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (!CustomNpcHyperTextHooks.drawTextAreaSegmentIfHex(this, lines[i], 4, 4 + 10 * i, 0xE0E0E0)) {
                Minecraft.func_71410_x().field_71466_p.func_78276_b(lines[i], 4, 4 + 10 * i, 0xE0E0E0);
            }
        }
    }
}
