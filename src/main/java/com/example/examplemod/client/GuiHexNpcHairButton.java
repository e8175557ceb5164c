/*
 * Draws a three-slice textured button for the NPC hair GUI in one of two colour styles, editor or
 * copy. Each draw works out a hover flag and a state: 0 normal, 1 hovered, 2 pressed, and 3 when
 * field_146124_l is false. It then picks a texture row from style and state and draws the left
 * cap, the tiled centre and the right cap. Last, it adds a pulsing glow frame while the button is
 * hovered and enabled, and draws a centred label.
 */
package com.example.examplemod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class GuiHexNpcHairButton extends GuiButton {

    public static final int STYLE_EDITOR = 0;
    public static final int STYLE_COPY = 1;

    private static final ResourceLocation TEXTURE = new ResourceLocation("hexcolortext", "textures/gui/npc/hex_hair_buttons.png");

    private static final int BUTTON_H = 20;
    private static final int LEFT_W = 6;
    private static final int TILE_W = 8;
    private static final int RIGHT_W = 6;
    private static final int RIGHT_U = LEFT_W + TILE_W;
    /**
     * Each style owns a band of four 20-pixel rows, one per state, so the bands start at v 0 for
     * the editor style and v 80 for the copy style.
     */
    private static final int STYLE_STRIDE_V = BUTTON_H * 4;

    private final int style;

    public GuiHexNpcHairButton(int id, int x, int y, int width, String text, int style) {
        super(id, x, y, width, BUTTON_H, text);
        // Any style value other than STYLE_COPY falls back to STYLE_EDITOR, which keeps v inside
        // the two bands.
        this.style = style == STYLE_COPY ? STYLE_COPY : STYLE_EDITOR;
    }

    @Override
    public void func_146112_a(Minecraft mc, int mouseX, int mouseY) {
        if (!field_146125_m || mc == null) return;

        field_146123_n = mouseX >= field_146128_h && mouseY >= field_146129_i
                && mouseX < field_146128_h + field_146120_f && mouseY < field_146129_i + field_146121_g;
        boolean pressed = field_146124_l && field_146123_n && Mouse.isButtonDown(0);
        int state = !field_146124_l ? 3 : pressed ? 2 : field_146123_n ? 1 : 0;
        // For example, the copy style while hovered gives v = 1 * 80 + 1 * 20 = 100.
        int v = style * STYLE_STRIDE_V + state * BUTTON_H;

        HexHairHooks.restoreGuiSafeGlStateForGui("npc-hex-button");
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        mc.func_110434_K().func_110577_a(TEXTURE);

        // Three-slice texture: left cap, tiled center, right cap.
        func_73729_b(field_146128_h, field_146129_i, 0, v, LEFT_W, BUTTON_H);
        int centerStart = field_146128_h + LEFT_W;
        int centerEnd = field_146128_h + field_146120_f - RIGHT_W;
        // For a width of 50, the centre runs from x+6 to x+44, so four 8-pixel tiles fill 32
        // pixels and the last tile is clipped to 6.
        for (int x = centerStart; x < centerEnd; x += TILE_W) {
            int drawW = Math.min(TILE_W, centerEnd - x);
            func_73729_b(x, field_146129_i, LEFT_W, v, drawW, BUTTON_H);
        }
        func_73729_b(field_146128_h + field_146120_f - RIGHT_W, field_146129_i, RIGHT_U, v, RIGHT_W, BUTTON_H);

        if (field_146124_l && field_146123_n) {
            double t = (System.nanoTime() & Long.MAX_VALUE) / 1_000_000_000.0D;
            // The glow alpha swings between 22 and 36 as the sine runs from -1 to 1, and it is
            // shifted into the top byte above the accent colour.
            int pulse = 22 + (int) (14.0D * (0.5D + 0.5D * Math.sin(t * 5.0D)));
            int accent = style == STYLE_COPY ? 0xFF65E6 : 0x65F7FF;
            int glow = (pulse << 24) | accent;
            // Four one-pixel lines frame the button: the left and right edges are inset 2 pixels
            // vertically, and the top and bottom edges are inset 3 pixels horizontally.
            func_73734_a(field_146128_h - 1, field_146129_i + 2, field_146128_h, field_146129_i + field_146121_g - 2, glow);
            func_73734_a(field_146128_h + field_146120_f, field_146129_i + 2, field_146128_h + field_146120_f + 1, field_146129_i + field_146121_g - 2, glow);
            func_73734_a(field_146128_h + 3, field_146129_i - 1, field_146128_h + field_146120_f - 3, field_146129_i, glow);
            func_73734_a(field_146128_h + 3, field_146129_i + field_146121_g, field_146128_h + field_146120_f - 3, field_146129_i + field_146121_g + 1, glow);
        }

        int textColor;
        if (!field_146124_l) textColor = 0xFF737A82;
        else if (pressed) textColor = 0xFFFFFFFF;
        else if (field_146123_n) textColor = style == STYLE_COPY ? 0xFFFFD6FA : 0xFFDFFFFF;
        else textColor = style == STYLE_COPY ? 0xFFFF9EEB : 0xFF9AF8FF;

        // The label is passed through func_78269_a with 12 pixels less than the width and is then
        // centred horizontally, and with the height of 20 passed to super, textY adds (20 - 8) / 2
        // = 6.
        String label = mc.field_71466_p.func_78269_a(this.field_146126_j, field_146120_f - 12);
        int textX = field_146128_h + (field_146120_f - mc.field_71466_p.func_78256_a(label)) / 2;
        int textY = field_146129_i + (field_146121_g - 8) / 2;
        mc.field_71466_p.func_78261_a(label, textX, textY, textColor);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
