// Stand-in for Minecraft 1.7.10's ScaledResolution: the GUI size at the automatic scale.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

/**
 * Ignores mc, so Minecraft's GUI-scale setting and its Unicode-font scale adjustment never apply
 * here.
 */
public class ScaledResolution {
    private final int scaledWidth;
    private final int scaledHeight;

    public ScaledResolution(Minecraft mc, int width, int height) {
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        scaledWidth = (int) Math.ceil(width / (double) scale);
        scaledHeight = (int) Math.ceil(height / (double) scale);
    }

    public int func_78326_a() { return scaledWidth; }

    public int func_78328_b() { return scaledHeight; }
}
