/*
 * Draws a translucent coating over one arm part of a player's model, after a chain of early
 * returns on the model kind, visibility flags, player state, cached mode and level, and per-side
 * coverage. It saves GL attributes and the matrix, applies the parent's transform, and then draws
 * the arm's own geometry four times. Each pass is clipped by two planes to a Y band, and the
 * bands' alpha rises toward the hand. With the clip planes off, it then adds pulsing line accents
 * (mode 2 and above) and orbiting point motes (every mode) using additive blending. All passes
 * share one static clip-equation buffer. The finally block always disables the planes and pops the
 * matrix and attributes, and any exception is swallowed.
 */
package com.example.examplemod.client.haki;

import com.example.examplemod.haki.WeaponHakiHelper;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.nio.DoubleBuffer;

import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Draws the haki coating over the visible arm geometry, clipped into bands that fade in
 * toward the covered part of the arm, plus accent lines and motes for higher modes.
 */
@SideOnly(Side.CLIENT)
public final class HakiPlayerCoatingRenderer {
    /**
     * Two adjacent fixed-function clip planes bound each band: LOWER_CLIP cuts away geometry below
     * a Y value and UPPER_CLIP cuts away geometry above one.
     */
    private static final int LOWER_CLIP = GL11.GL_CLIP_PLANE0;
    private static final int UPPER_CLIP = GL11.GL_CLIP_PLANE0 + 1;

    /**
     * One four-double buffer shared by every plane definition; each use refills and flips it
     * completely before glClipPlane reads it.
     */
    private static final DoubleBuffer CLIP_EQUATION = BufferUtils.createDoubleBuffer(4);

    /**
     * Set by the first call that passes every check, so the log line below prints once while the
     * class stays loaded.
     */
    private static boolean hookConfirmed;

    private HakiPlayerCoatingRenderer() {}

    /** Nothing to register. */
    public static void register() {}

    /**
     * Takes an optional parent part whose func_78794_c transform is applied before the arm is
     * drawn, the arm part itself, the model scale, which arm is drawn, and whether the caller is
     * the dedicated jrmcorePath route. Any failed check returns before GL state is touched.
     */
    public static void renderArmCoating(
            Object model,
            Entity entity,
            ModelRenderer parent,
            ModelRenderer arm,
            float scale,
            boolean left,
            boolean jrmcorePath) {
        // JRMCore models are only coated through their own render path.
        if (!jrmcorePath && isJrmCoreModel(model)) {
            return;
        }
        // Skips non-players, a null arm, an arm with field_78807_k set or field_78806_j clear, and
        // a non-positive scale; the parent, when given, is held to the same two flags below.
        if (!(entity instanceof EntityPlayer)
                || arm == null
                || arm.field_78807_k
                || !arm.field_78806_j
                || scale <= 0.0F) {
            return;
        }
        if (parent != null && (parent.field_78807_k || !parent.field_78806_j)) {
            return;
        }

        final EntityPlayer player = (EntityPlayer) entity;
        // No coating when field_70128_L is set, func_82150_aj is true or func_110143_aJ is zero or
        // below.
        if (player.field_70128_L
                || player.func_82150_aj()
                || player.func_110143_aJ() <= 0.0F) {
            return;
        }
        // Mode, level and hardening all come from the HakiCoatingVisuals cache; a mode of 0 or
        // below means nothing is drawn.
        final int mode = HakiCoatingVisuals.getCachedMode(player);
        if (mode <= 0) {
            return;
        }
        final int level = WeaponHakiHelper.clampLevel(HakiCoatingVisuals.getCachedLevel(player));
        if (level < 1) {
            return;
        }

        final boolean hardening = HakiCoatingVisuals.isCachedHardening(player);
        // Coverage sets how far up the arm the coating starts; a result of 0 leaves that arm bare.
        final int coverage = coverageForSide(level, left);
        if (coverage <= 0) {
            return;
        }
        if (!hookConfirmed) {
            hookConfirmed = true;
            System.out.println("[HexColorText] Haki coating reached the exact visible arm geometry");
        }

        // Saves every attribute group changed below (depth, blend, lighting, texture, enable
        // flags, point and line size), so the glPopAttrib in finally restores them for the rest of
        // the model.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT
                | GL11.GL_POINT_BIT
                | GL11.GL_LINE_BIT
                | GL11.GL_POLYGON_BIT
                | GL11.GL_LIGHTING_BIT
                | GL11.GL_DEPTH_BUFFER_BIT
                | GL11.GL_TRANSFORM_BIT
                | GL11.GL_ENABLE_BIT
                | GL11.GL_COLOR_BUFFER_BIT
                | GL11.GL_TEXTURE_BIT);
        GL11.glPushMatrix();
        try {
            if (parent != null) {
                parent.func_78794_c(scale);
            }
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            // The negative polygon offset biases the coating fill toward the viewer, so it wins
            // the depth test against the same arm geometry drawn at identical depth.
            GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
            GL11.glPolygonOffset(-1.0F, -1.0F);

            renderFadedBase(arm, scale, mode, hardening, level, coverage);
            GL11.glDisable(GL11.GL_POLYGON_OFFSET_FILL);
            // The planes are switched off before the accents and motes so those are not cut to the
            // last band's range.
            clearClipPlanes();

            if (mode >= 2) {
                renderArmAccents(arm, scale, left, coverage, mode, player.field_70173_aa);
            }
            // Motes draw for every mode that reached here (1 and above), while accents only start
            // at mode 2.
            renderFadeMotes(arm, scale, left, coverage, mode, player.field_70173_aa);
        } catch (Throwable t) {
            // Coating is purely cosmetic; errors are ignored.
        } finally {
            // Runs after an exception too, so clip planes, the matrix and attributes never leak
            // into later rendering.
            clearClipPlanes();
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Walks the model's class and all its superclasses, so a subclass of either matching name also
     * counts; a null model never matches.
     */
    private static boolean isJrmCoreModel(Object model) {
        if (model == null) {
            return false;
        }
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if ("JinRyuu.JRMCore.entity.ModelBipedBody".equals(name)
                    || name.startsWith("JinRyuu.JBRA.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The right arm's coverage equals the level; the left lags at low levels: level 1 gives right
     * 1 and left 0, level 2 gives right 2 and left 1, and level 3 or more gives the same value to
     * both.
     */
    private static int coverageForSide(int level, boolean left) {
        if (!left) {
            return level;
        }
        if (level <= 1) {
            return 0;
        }
        if (level == 2) {
            return 1;
        }
        return level;
    }

    /**
     * Returns the start Y of the coating in arm-model units, where Y grows toward the hand; more
     * coverage starts nearer the shoulder, and any coverage above 3 uses the shoulder value.
     */
    private static float coverageStartY(int coverage) {
        switch (coverage) {
            case 1:
                return 6.65F; // Hand, wrist, and forearm.
            case 2:
                return 4.15F; // Lower through upper arm.
            case 3:
                return 1.85F; // Shoulder bottom.
            default:
                return 0.70F; // Shoulder.
        }
    }

    /**
     * Returns the length of the fade zone above the start; for example, coverage 1 fades from 6.65
     * to 8.00.
     */
    private static float fadeWidth(int coverage) {
        switch (coverage) {
            case 1:
                return 1.35F;
            case 2:
                return 1.55F;
            case 3:
                return 1.70F;
            default:
                return 1.80F;
        }
    }

    /**
     * Splits the fade zone into three equal steps of rising alpha and then draws the rest at full
     * alpha. For coverage 2: start 4.15, width 1.55, step about 0.517, giving 4.15–4.67 at 0.12,
     * 4.67–5.18 at 0.32, 5.18–5.70 at 0.58, then 5.70–10.25 at 1.0.
     */
    private static void renderFadedBase(
            ModelRenderer arm,
            float scale,
            int mode,
            boolean hardening,
            int level,
            int coverage) {
        final float startY = coverageStartY(coverage);
        final float width = fadeWidth(coverage);
        final float step = width / 3.0F;

        renderBand(arm, scale, startY, startY + step, mode, hardening, level, 0.12F);
        renderBand(arm, scale, startY + step, startY + step * 2.0F, mode, hardening, level, 0.32F);
        renderBand(arm, scale, startY + step * 2.0F, startY + width, mode, hardening, level, 0.58F);
        // The full-alpha band always ends at 10.25, whatever the coverage.
        renderBand(arm, scale, startY + width, 10.25F, mode, hardening, level, 1.0F);
    }

    /**
     * Draws the whole arm geometry once, clipped to the minY..maxY span and tinted with the band's
     * alpha multiplier; both planes are disabled again before returning.
     */
    private static void renderBand(
            ModelRenderer arm,
            float scale,
            float minY,
            float maxY,
            int mode,
            boolean hardening,
            int level,
            float alphaScale) {
        // Model Y grows toward the hand. Each plane is defined in the arm's local space.
        defineLocalClipPlane(LOWER_CLIP, arm, scale, 0.0, 1.0, 0.0, -minY * scale);
        // (0,1,0,-minY*scale) keeps y ≥ minY*scale and (0,-1,0,maxY*scale) keeps y ≤ maxY*scale;
        // with scale 0.0625 and a 4.15–4.67 band, about 0.259 to 0.292 remains.
        defineLocalClipPlane(UPPER_CLIP, arm, scale, 0.0, -1.0, 0.0, maxY * scale);
        GL11.glEnable(LOWER_CLIP);
        GL11.glEnable(UPPER_CLIP);
        // The colour is set per band because the alpha differs per band.
        applyBaseColor(mode, hardening, level, alphaScale);
        arm.func_78785_a(scale);
        GL11.glDisable(UPPER_CLIP);
        GL11.glDisable(LOWER_CLIP);
    }

    /**
     * OpenGL converts a clip plane to eye space using the modelview matrix current at glClipPlane
     * time. Defining the plane under the arm's func_78794_c transform and then popping it leaves
     * the plane fixed in that space, while the arm itself is drawn under the outer matrix.
     */
    private static void defineLocalClipPlane(
            int clipPlane,
            ModelRenderer arm,
            float scale,
            double a,
            double b,
            double c,
            double d) {
        GL11.glPushMatrix();
        try {
            arm.func_78794_c(scale);
            CLIP_EQUATION.clear();
            CLIP_EQUATION.put(a).put(b).put(c).put(d);
            // flip sets position 0 and limit 4, so exactly the four values just written are read.
            CLIP_EQUATION.flip();
            GL11.glClipPlane(clipPlane, CLIP_EQUATION);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Swallows any error, so calling it from the finally block cannot throw.
     */
    private static void clearClipPlanes() {
        try {
            GL11.glDisable(LOWER_CLIP);
            GL11.glDisable(UPPER_CLIP);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws accent lines in the arm's func_78794_c space with additive blending and no depth
     * writes, so overlapping lines brighten instead of hiding each other; glPopAttrib in the
     * caller undoes these settings.
     */
    private static void renderArmAccents(
            ModelRenderer arm,
            float scale,
            boolean left,
            int coverage,
            int mode,
            float time) {
        GL11.glPushMatrix();
        try {
            arm.func_78794_c(scale);
            GL11.glDepthMask(false);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glEnable(GL11.GL_LINE_SMOOTH);
            // Mode 3 and above uses thicker lines.
            GL11.glLineWidth(mode >= 3 ? 1.90F : 1.45F);

            // The X span mirrors between arms: both are 4.06 wide, shifted two units apart.
            final float minX = left ? -1.03F : -3.03F;
            final float maxX = left ? 3.03F : 1.03F;
            final float minZ = -2.04F;
            final float maxZ = 2.04F;
            // Accents begin 35% into the fade zone; for coverage 1 that is 6.65 + 1.35 × 0.35 ≈
            // 7.12.
            final float startY = coverageStartY(coverage) + fadeWidth(coverage) * 0.35F;

            // Mode 2 draws two rectangular rings and a flow line; any higher mode draws two cracks
            // on opposite Z faces instead.
            if (mode == 2) {
                // The pulse swings between 0.44 and 0.84 with tick time; the left arm's phase
                // offset keeps the two arms out of step.
                final float pulse = 0.64F + 0.20F * (float) Math.sin((time * 0.20F) + (left ? 1.7F : 0.0F));
                // The upper ring sits one unit past the accent start and never below 1.0; the
                // second ring is fixed at 8.40.
                drawBand(minX, maxX, minZ, maxZ, Math.max(startY + 1.0F, 1.0F), scale, 0.55F, 1.0F, 0.92F, pulse);
                drawBand(minX, maxX, minZ, maxZ, 8.40F, scale, 0.54F, 0.34F, 1.0F, pulse * 0.82F);
                drawFlow(minX, maxX, minZ - 0.012F, startY, scale, time, left, 0.64F, 1.0F, 0.92F, pulse * 0.95F);
            } else {
                // The pulse here swings between 0.48 and 0.96.
                final float pulse = 0.72F + 0.24F * (float) Math.sin((time * 0.31F) + (left ? 2.1F : 0.0F));
                drawCrack(minX, maxX, minZ - 0.018F, startY, scale, time, left, 1.0F, 0.08F, 0.26F, pulse);
                // The second crack sits on the opposite Z face and starts 0.80 further down. It is
                // time-shifted by 3 and mirrored through !left, so the two cracks never match.
                drawCrack(minX, maxX, maxZ + 0.018F, startY + 0.80F, scale, time + 3.0F, !left, 0.48F, 0.08F, 1.0F, pulse * 0.90F);
            }
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Draws point motes orbiting the fade zone, in the arm's func_78794_c space with additive
     * blending and no depth writes.
     */
    private static void renderFadeMotes(
            ModelRenderer arm,
            float scale,
            boolean left,
            int coverage,
            int mode,
            float time) {
        GL11.glPushMatrix();
        try {
            arm.func_78794_c(scale);
            GL11.glDepthMask(false);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_POINT_SMOOTH);
            GL11.glPointSize(mode >= 2 ? 2.25F : 1.65F);

            // Motes centre on 48% of the fade zone; for coverage 2 that is 4.15 + 1.55 × 0.48 ≈
            // 4.89.
            final float fadeCenterY = coverageStartY(coverage) + fadeWidth(coverage) * 0.48F;
            // Mode 3 and above gets 7 motes, mode 2 gets 5 and mode 1 gets 3.
            final int count = mode >= 3 ? 7 : (mode >= 2 ? 5 : 3);
            for (int i = 0; i < count; i++) {
                // Each mote has its own speed (0.11 + 0.007·i per tick) and a starting offset; the
                // left arm is shifted by 1.3.
                float phase = (time * (0.11F + i * 0.007F)) + i * 2.17F + (left ? 1.3F : 0.0F);
                float radial = phase + i * 1.91F;
                float baseX = left ? 1.0F : -1.0F;
                // Motes circle about ±2.05 in X around baseX (+1 on the left arm, −1 on the right)
                // and ±2.06 in Z, bobbing ±0.55 in Y.
                float outward = baseX + (float) Math.cos(radial) * 2.05F;
                float z = (float) Math.sin(radial) * 2.06F;
                float y = fadeCenterY + (float) Math.sin(phase * 1.7F) * 0.55F;
                // Mote alpha oscillates between 0.26 and 0.50.
                float alpha = 0.26F + 0.24F * (0.5F + 0.5F * (float) Math.sin(phase * 2.1F));
                applyMoteColor(mode, i, alpha);
                GL11.glBegin(GL11.GL_POINTS);
                GL11.glVertex3f(outward * scale, y * scale, z * scale);
                GL11.glEnd();
            }
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * In modes 2 and 3, even and odd indices alternate between two colours; mode 1 uses one dim
     * colour with alpha cut to 72%.
     */
    private static void applyMoteColor(int mode, int index, float alpha) {
        if (mode >= 3) {
            if ((index & 1) == 0) {
                GL11.glColor4f(1.0F, 0.07F, 0.28F, alpha);
            } else {
                GL11.glColor4f(0.48F, 0.08F, 1.0F, alpha);
            }
        } else if (mode >= 2) {
            if ((index & 1) == 0) {
                GL11.glColor4f(0.52F, 1.0F, 0.92F, alpha);
            } else {
                GL11.glColor4f(0.54F, 0.34F, 1.0F, alpha);
            }
        } else {
            GL11.glColor4f(0.32F, 0.24F, 0.48F, alpha * 0.72F);
        }
    }

    /**
     * Draws a closed rectangle at one Y height, multiplying the unscaled model units by scale.
     */
    private static void drawBand(
            float minX,
            float maxX,
            float minZ,
            float maxZ,
            float y,
            float scale,
            float r,
            float g,
            float b,
            float a) {
        GL11.glColor4f(r, g, b, a);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        GL11.glVertex3f(minX * scale, y * scale, minZ * scale);
        GL11.glVertex3f(maxX * scale, y * scale, minZ * scale);
        GL11.glVertex3f(maxX * scale, y * scale, maxZ * scale);
        GL11.glVertex3f(minX * scale, y * scale, maxZ * scale);
        GL11.glEnd();
    }

    /**
     * Draws a four-point zigzag on one Z face, from startY + 0.20 up to a fixed 9.70. The left arm
     * starts on the maxX side and the right on the minX side, and the two middle points drift
     * ±0.32 in opposite directions.
     */
    private static void drawFlow(
            float minX,
            float maxX,
            float z,
            float startY,
            float scale,
            float time,
            boolean left,
            float r,
            float g,
            float b,
            float a) {
        float drift = (float) Math.sin(time * 0.27F) * 0.32F;
        GL11.glColor4f(r, g, b, a);
        GL11.glBegin(GL11.GL_LINE_STRIP);
        GL11.glVertex3f((left ? maxX - 0.45F : minX + 0.45F) * scale, (startY + 0.20F) * scale, z * scale);
        GL11.glVertex3f((left ? minX + 0.75F : maxX - 0.75F) * scale, (startY + 2.35F + drift) * scale, z * scale);
        GL11.glVertex3f((left ? maxX - 0.85F : minX + 0.85F) * scale, (startY + 4.55F - drift) * scale, z * scale);
        GL11.glVertex3f((left ? minX + 0.55F : maxX - 0.55F) * scale, 9.70F * scale, z * scale);
        GL11.glEnd();
    }

    /**
     * Uses the same zigzag as drawFlow, with reverse mirroring X and the middle points shifting
     * ±0.20. The end Y is capped at 9.75, so a start of 7.12 ends at 9.75 rather than 13.07.
     */
    private static void drawCrack(
            float minX,
            float maxX,
            float z,
            float startY,
            float scale,
            float time,
            boolean reverse,
            float r,
            float g,
            float b,
            float a) {
        float offset = (float) Math.sin(time * 0.43F) * 0.20F;
        float x0 = reverse ? maxX - 0.45F : minX + 0.45F;
        float x1 = reverse ? minX + 0.82F : maxX - 0.82F;
        float x2 = reverse ? maxX - 1.12F : minX + 1.12F;
        float x3 = reverse ? minX + 0.55F : maxX - 0.55F;
        GL11.glColor4f(r, g, b, a);
        GL11.glBegin(GL11.GL_LINE_STRIP);
        GL11.glVertex3f(x0 * scale, (startY + 0.20F) * scale, z * scale);
        GL11.glVertex3f((x1 + offset) * scale, (startY + 2.15F) * scale, z * scale);
        GL11.glVertex3f((x2 - offset) * scale, (startY + 3.45F) * scale, z * scale);
        GL11.glVertex3f(x3 * scale, Math.min(9.75F, startY + 5.95F) * scale, z * scale);
        GL11.glEnd();
    }

    /**
     * Sets a near-black tint with a hue that depends on the mode. Mode 1 without hardening and
     * below level 2 gets a lighter tint at base alpha 0.80. The band's alphaScale multiplies the
     * alpha, so mode 3's faintest band is 0.91 × 0.12 ≈ 0.109.
     */
    private static void applyBaseColor(int mode, boolean hardening, int level, float alphaScale) {
        if (mode >= 3) {
            GL11.glColor4f(0.028F, 0.004F, 0.038F, 0.91F * alphaScale);
        } else if (mode >= 2) {
            GL11.glColor4f(0.018F, 0.026F, 0.044F, 0.87F * alphaScale);
        } else if (!hardening && level < 2) {
            GL11.glColor4f(0.042F, 0.032F, 0.068F, 0.80F * alphaScale);
        } else {
            GL11.glColor4f(0.014F, 0.012F, 0.020F, 0.91F * alphaScale);
        }
    }
}
