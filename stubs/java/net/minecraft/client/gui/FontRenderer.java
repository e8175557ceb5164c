// Stand-in for Minecraft 1.7.10's FontRenderer: every visible character is 6 pixels wide and a
// colour code (the section sign and the character after it) takes none. What is drawn is kept
// for the current frame so that the host can show it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;

public class FontRenderer {
    private static final List<String> DRAWN = new ArrayList<String>();
    public int field_78288_b = 9;

    public FontRenderer(GameSettings settings, ResourceLocation font, TextureManager textures, boolean unicode) {
    }

    /** Strings drawn since the frame began. */
    public static List<String> drawnThisFrame() { return DRAWN; }

    public static void beginFrame() { DRAWN.clear(); }

    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else width += 6;
        }
        return width;
    }

    public int func_78276_b(String text, int x, int y, int color) {
        if (text == null) return 0;
        DRAWN.add(text);
        return x + func_78256_a(text);
    }

    public int func_78261_a(String text, int x, int y, int color) {
        return func_78276_b(text, x, y, color) + 1;
    }

    public String func_78269_a(String text, int width) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (func_78256_a(out.toString() + text.charAt(i)) > width) break;
            out.append(text.charAt(i));
        }
        return out.toString();
    }

    /** Word-wraps to the width, carrying the open colour codes onto the next line. */
    public List func_78271_c(String text, int width) {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            String carried = "";
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && func_78256_a(candidate) > width) {
                    lines.add(line);
                    carried = codes(carried + line);
                    line = carried + word;
                } else {
                    line = candidate;
                }
            }
            lines.add(line);
        }
        return lines;
    }

    private static String codes(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 1 < text.length(); i++) {
            if (text.charAt(i) != '\u00a7') continue;
            char c = Character.toLowerCase(text.charAt(i + 1));
            if ("0123456789abcdefr".indexOf(c) >= 0) out.setLength(0);
            if (c != 'r') out.append('\u00a7').append(c);
            i++;
        }
        return out.toString();
    }
}
