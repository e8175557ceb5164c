// Stand-in for Minecraft 1.7.10's GuiNewChat: the chat lines the player has received.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.IChatComponent;

public class GuiNewChat {
    private final List<String> lines = new ArrayList<String>();

    /** printChatMessage */
    public void func_146227_a(IChatComponent chat) {
        lines.add(chat.func_150260_c());
    }

    public List<String> lines() { return lines; }

    /** getChatWidth, at the default width setting. */
    public int func_146228_f() { return 320; }

    /** getChatScale */
    public float func_146244_h() { return 1.0F; }
}
