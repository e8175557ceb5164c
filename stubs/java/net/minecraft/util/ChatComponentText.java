// Stand-in for Minecraft 1.7.10's ChatComponentText: a chat line of plain text with its style.
package net.minecraft.util;

public class ChatComponentText implements IChatComponent {
    private final String field_150267_b;

    public ChatComponentText(String text) {
        field_150267_b = text;
    }

    /** setChatStyle */
    public IChatComponent func_150255_a(ChatStyle style) {
        // The style is ignored here, while Minecraft keeps it on the component.
        return this;
    }

    public String func_150260_c() { return field_150267_b; }

    public String toString() { return field_150267_b; }
}
