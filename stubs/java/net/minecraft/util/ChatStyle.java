// Stand-in for Minecraft 1.7.10's ChatStyle: a chat line's style (kept, not drawn).
package net.minecraft.util;

public class ChatStyle {
}
