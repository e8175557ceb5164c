// Stand-in for Minecraft 1.7.10's GuiScreen (with Forge's button events): a screen with
// buttons that takes the mouse and keyboard events the host hands it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    protected FontRenderer field_146289_q;
    protected List field_146292_n = new ArrayList();
    public int field_146294_l;
    public int field_146295_m;

    /** setWorldAndResolution */
    public void func_146280_a(Minecraft mc, int width, int height) {
        field_146297_k = mc;
        field_146289_q = mc.field_71466_p;
        field_146294_l = width;
        field_146295_m = height;
        field_146292_n.clear();
        func_73866_w_();
    }

    public void func_73866_w_() {}

    /**
     * Only the buttons are drawn here, while the real screen also draws its labels.
     */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        for (Object button : field_146292_n) ((GuiButton) button).func_146112_a(field_146297_k, mouseX, mouseY);
    }

    /** handleMouseInput: a button press at the event's place. */
    public void func_146274_d() {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        // Only presses reach the screen in this stub, while the real handler also passes button
        // releases and drags on to the screen.
        if (Mouse.getEventButtonState()) func_73864_a(x, y, Mouse.getEventButton());
    }

    /** handleKeyboardInput */
    public void func_146282_l() {
        if (Keyboard.getEventKeyState()) func_73869_a(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (Object o : new ArrayList<Object>(field_146292_n)) {
            GuiButton b = (GuiButton) o;
            if (!b.func_146116_c(field_146297_k, mouseX, mouseY)) continue;
            if (MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.ActionPerformedEvent.Pre(this, b, field_146292_n))) return;
            func_146284_a(b);
            MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.ActionPerformedEvent.Post(this, b, field_146292_n));
            return;
        }
    }

    /** actionPerformed */
    protected void func_146284_a(GuiButton button) {}

    protected void func_73869_a(char typed, int keyCode) {
        if (keyCode == 1) field_146297_k.func_147108_a(null);
    }

    public void func_73876_c() {}

    public boolean func_73868_f() { return true; }

    /**
     * Draws nothing in this stub, while the real screen fills its background with a gradient over
     * a world or with the dirt texture.
     */
    public void func_146276_q_() {}

    /** onGuiClosed */
    public void func_146281_b() {}
}
