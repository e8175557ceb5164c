// Stand-in for Minecraft 1.7.10's IChatComponent: a chat line.
package net.minecraft.util;

public interface IChatComponent {
    /** getUnformattedText */
    String func_150260_c();
}
