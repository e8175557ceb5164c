/*
 * Draws DragonBC item models for an item stack by reflection, then optionally layers a scrolling
 * glint on top, tinted by mode and hardening. render checks the model key and texture from
 * VanillaHakiTextureBank, binds that texture and sends the key to one of three branch methods.
 * Each branch pushes the matrix, enables alpha blending, applies transforms chosen by render type,
 * and draws the model through getModel and getMethod. renderCoatingGlint then draws the same model
 * again with the glint texture. Both static caches fill on first use and are shared by every call.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class DragonBcHakiModelRenderer {
    /**
     * Holds one model instance per fully qualified class name. The same instance serves the base
     * draw and every glint pass.
     */
    private static final Map<String, Object> MODEL_CACHE = new HashMap<String, Object>();
    /**
     * Keyed as class#name#parameterCount, so render() and render(String) on one class get separate
     * entries, e.g. "...ItemKatanaModel#render#1".
     */
    private static final Map<String, Method> METHOD_CACHE = new HashMap<String, Method>();
    /**
     * Vanilla enchantment glint texture, bound only during the overlay passes.
     */
    private static final ResourceLocation GLINT_TEXTURE =
            new ResourceLocation("textures/misc/enchanted_item_glint.png");

    private DragonBcHakiModelRenderer() {
    }

    /**
     * Returns true only when a known model key was drawn. An empty key, a null texture, no
     * Minecraft or texture manager, an unknown key, or any Throwable from reflection or GL all
     * give false.
     */
    public static boolean render(IItemRenderer.ItemRenderType type, ItemStack stack,
                                 int mode, boolean hardening) {
        if (type == null || stack == null) {
            return false;
        }
        String modelKey = VanillaHakiTextureBank.getDragonBcModelKey(stack);
        if (modelKey.length() == 0) {
            return false;
        }
        ResourceLocation texture = VanillaHakiTextureBank.getDragonBcModelTexture(stack, mode, hardening);
        if (texture == null) {
            return false;
        }

        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.func_110434_K() == null) {
                return false;
            }
            // Bound before the key is matched, so an unknown key returns false with this texture
            // still bound. The model render calls draw with whatever texture is current.
            mc.func_110434_K().func_110577_a(texture);

            // K, S and Z share the katana transforms. Z differs only in model class and extra
            // offsets.
            if ("K".equals(modelKey) || "S".equals(modelKey) || "Z".equals(modelKey)) {
                renderKatanaFamily(type, modelKey, mode, hardening);
                return true;
            }
            if ("D".equals(modelKey)) {
                renderSingleModel(type, "JinRyuu.DragonBC.common.Items.ItemDBCModel1", "D", mode, hardening);
                return true;
            }
            if ("E".equals(modelKey)) {
                renderSingleModel(type, "JinRyuu.DragonBC.common.Items.ItemDBCModel2", "E", mode, hardening);
                return true;
            }
            if ("P".equals(modelKey)) {
                renderPowerPole(type, mode, hardening);
                return true;
            }
        } catch (Throwable ignored) {
            // Every helper pops its own matrix in a finally block before the exception reaches
            // here, so a false result leaves the modelview stack balanced.
            return false;
        }
        return false;
    }

    /**
     * Z draws ItemKatanaModel2 through its no-argument render. K and S pass their key to
     * ItemKatanaModel.render(String).
     */
    private static void renderKatanaFamily(IItemRenderer.ItemRenderType type, String modelKey,
                                           int mode, boolean hardening) throws Exception {
        GL11.glPushMatrix();
        try {
            setupBlend();

            // INVENTORY and ENTITY get their own transforms, and any other render type takes the
            // last branch. For Z the extra translate comes before the extra scale, so it is
            // measured in the units set before shrinking.
            if (type == IItemRenderer.ItemRenderType.INVENTORY) {
                GL11.glScalef(10.0F, 10.0F, 10.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(45.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(1.1F, -0.4F, 0.0F);
                if ("Z".equals(modelKey)) {
                    GL11.glTranslatef(0.0F, 0.53F, 0.0F);
                    GL11.glScalef(0.7F, 0.7F, 0.7F);
                }
            } else if (type == IItemRenderer.ItemRenderType.ENTITY) {
                GL11.glDisable(GL11.GL_CULL_FACE);
                GL11.glScalef(0.65F, 0.65F, 0.65F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-0.4F, -0.7F, 0.0F);
                if ("Z".equals(modelKey)) {
                    GL11.glTranslatef(0.0F, 0.43F, 0.0F);
                    GL11.glScalef(0.8F, 0.8F, 0.8F);
                }
            } else {
                GL11.glDisable(GL11.GL_CULL_FACE);
                GL11.glScalef(1.0F, 1.0F, 1.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-0.8F, -0.75F, 0.0F);
                if ("Z".equals(modelKey)) {
                    GL11.glTranslatef(0.0F, 0.43F, 0.0F);
                    GL11.glScalef(0.8F, 0.8F, 0.8F);
                }
            }

            if ("Z".equals(modelKey)) {
                invokeNoArgRender("JinRyuu.DragonBC.common.Items.ItemKatanaModel2");
                renderCoatingGlint(type, mode, hardening, "JinRyuu.DragonBC.common.Items.ItemKatanaModel2", null, true);
            } else {
                invokeStringRender("JinRyuu.DragonBC.common.Items.ItemKatanaModel", modelKey);
                renderCoatingGlint(type, mode, hardening, "JinRyuu.DragonBC.common.Items.ItemKatanaModel", modelKey, false);
            }
        } finally {
            // Pairs with the push above, so the matrix stack stays balanced even when reflection
            // throws. Blending is switched off here whatever setupBlend enabled.
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glPopMatrix();
        }
    }

    /**
     * D uses ItemDBCModel1 and E uses ItemDBCModel2. Scale and offset depend on the key for
     * inventory and entity, but the last branch is shared.
     */
    private static void renderSingleModel(IItemRenderer.ItemRenderType type, String className,
                                          String modelKey, int mode, boolean hardening) throws Exception {
        GL11.glPushMatrix();
        try {
            setupBlend();

            if (type == IItemRenderer.ItemRenderType.INVENTORY) {
                float scale = "D".equals(modelKey) ? 2.5F : 2.0F;
                GL11.glScalef(scale, scale, scale);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(45.0F, 0.0F, 0.0F, 1.0F);
                if ("D".equals(modelKey)) {
                    GL11.glTranslatef(4.5F, 2.2F, 0.0F);
                } else {
                    GL11.glTranslatef(6.1F, 0.8F, 0.0F);
                }
            } else if (type == IItemRenderer.ItemRenderType.ENTITY) {
                float scaleEntity = "D".equals(modelKey) ? 0.2F : 0.4F;
                GL11.glScalef(scaleEntity, scaleEntity, scaleEntity);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                if ("D".equals(modelKey)) {
                    GL11.glTranslatef(-1.4F, 1.0F, -0.2F);
                } else {
                    GL11.glTranslatef(-0.77F, 0.17F, 0.025F);
                }
            } else {
                GL11.glScalef(0.3F, 0.3F, 0.3F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-2.5F, 0.2F, -0.2F);
            }

            invokeNoArgRender(className);
            renderCoatingGlint(type, mode, hardening, className, null, true);
        } finally {
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glPopMatrix();
        }
    }

    /**
     * Power pole: Itemppm.render(String) is called with "P" for both the base draw and the glint.
     */
    private static void renderPowerPole(IItemRenderer.ItemRenderType type, int mode,
                                        boolean hardening) throws Exception {
        GL11.glPushMatrix();
        try {
            setupBlend();

            if (type == IItemRenderer.ItemRenderType.INVENTORY) {
                GL11.glScalef(14.0F, 14.0F, 14.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(45.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(0.8F, 0.1F, 0.0F);
            } else if (type == IItemRenderer.ItemRenderType.ENTITY) {
                GL11.glScalef(1.0F, 1.0F, 1.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-140.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-0.2F, -0.2F, 0.025F);
            } else {
                GL11.glScalef(1.0F, 1.0F, 1.0F);
                GL11.glColor3f(1.0F, 1.0F, 1.0F);
                GL11.glRotatef(-145.0F, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-0.77F, 0.17F, 0.025F);
            }

            invokeStringRender("JinRyuu.DragonBC.common.Items.Itemppm", "P");
            renderCoatingGlint(type, mode, hardening, "JinRyuu.DragonBC.common.Items.Itemppm", "P", false);
        } finally {
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glPopMatrix();
        }
    }

    /**
     * Redraws the same geometry with the glint texture, additive blending and GL_EQUAL depth, so
     * only pixels the base pass wrote get tinted. A mode of 0 or below draws no glint.
     */
    private static void renderCoatingGlint(IItemRenderer.ItemRenderType type, int mode,
                                           boolean hardening, String className, String arg,
                                           boolean noArg) throws Exception {
        if (mode <= 0 || className == null) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null) {
            return;
        }

        // Two passes only when mode is at least 2 and the type is neither INVENTORY nor ENTITY.
        // For example, mode 2 with any other type gives 2, and mode 3 in INVENTORY gives 1.
        int passes = mode >= 2
                && type != IItemRenderer.ItemRenderType.INVENTORY
                && type != IItemRenderer.ItemRenderType.ENTITY
                ? 2 : 1;
        // World ticks times 50 give milliseconds at 20 ticks per second, so the scroll follows
        // game time. Without a world it falls back to Minecraft.func_71386_F().
        long time = mc.field_71441_e == null
                ? Minecraft.func_71386_F()
                : mc.field_71441_e.func_82737_E() * 50L;

        // Saves every state group changed below. The finally block also sets explicit values
        // before popping.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_TRANSFORM_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        try {
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_BLEND);
            // SRC_COLOR with ONE adds the tinted glint onto the framebuffer instead of replacing
            // it.
            GL11.glBlendFunc(GL11.GL_SRC_COLOR, GL11.GL_ONE);
            GL11.glDepthMask(false);
            GL11.glDepthFunc(GL11.GL_EQUAL);

            mc.func_110434_K().func_110577_a(GLINT_TEXTURE);
            for (int pass = 0; pass < passes; pass++) {
                int color;
                float alpha;
                // Mode 3 and above uses red then violet, mode 2 cyan then purple. Mode 1 has a
                // single pass whose colour and alpha depend on hardening.
                if (mode >= 3) {
                    color = pass == 0 ? 0xFF245F : 0x8A20FF;
                    alpha = pass == 0 ? 0.48F : 0.38F;
                } else if (mode >= 2) {
                    color = pass == 0 ? 0xB8FFF0 : 0x8C64FF;
                    alpha = pass == 0 ? 0.42F : 0.32F;
                } else {
                    color = hardening ? 0xD9D7FF : 0x40345C;
                    alpha = hardening ? 0.31F : 0.22F;
                }
                setColor(color, alpha);

                // The texture matrix is reset each pass, then scaled, scrolled and rotated. Pass 1
                // scrolls and rotates the opposite way, so the two layers cross.
                GL11.glMatrixMode(GL11.GL_TEXTURE);
                GL11.glPushMatrix();
                GL11.glLoadIdentity();
                float scale = mode >= 3 ? 0.42F : 0.34F;
                GL11.glScalef(scale, scale, scale);
                float direction = pass == 0 ? 1.0F : -1.0F;
                // Example: time 5000 gives 1000 / 4000 = 0.25, which becomes an offset of 1.0 at
                // mode 3 (times 4.0) or 0.6 below it (times 2.4). Pass 1 gives negative values.
                float scroll = (float) (time % 4000L) / 4000.0F * direction;
                GL11.glTranslatef(scroll * (mode >= 3 ? 4.0F : 2.4F), 0.0F, 0.0F);
                GL11.glRotatef(pass == 0 ? -35.0F : 35.0F, 0.0F, 0.0F, 1.0F);
                GL11.glMatrixMode(GL11.GL_MODELVIEW);

                try {
                    if (noArg) {
                        invokeNoArgRender(className);
                    } else {
                        invokeStringRender(className, arg == null ? "" : arg);
                    }
                } finally {
                    // Runs even if the render call throws, so the texture matrix stack loses its
                    // push each pass and the modelview matrix is left current.
                    GL11.glMatrixMode(GL11.GL_TEXTURE);
                    GL11.glPopMatrix();
                    GL11.glMatrixMode(GL11.GL_MODELVIEW);
                }
            }
        } finally {
            // Resets depth test, depth writes, blend function and colour to the usual defaults,
            // then popAttrib restores the saved state.
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            GL11.glDepthMask(true);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 channels. For example, 0xFF245F gives 1.0, 36/255 ≈ 0.141 and
     * 95/255 ≈ 0.373.
     */
    private static void setColor(int rgb, float alpha) {
        GL11.glColor4f(((rgb >> 16) & 0xFF) / 255.0F,
                ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F,
                alpha);
    }

    /**
     * Standard alpha blending for the base model pass.
     */
    private static void setupBlend() {
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Throws if the class cannot be loaded, has no public no-argument constructor or no public
     * render(), or if the call itself fails.
     */
    private static void invokeNoArgRender(String className) throws Exception {
        Object model = getModel(className);
        Method method = getMethod(className, "render", new Class[0]);
        method.invoke(model);
    }

    /**
     * Same as invokeNoArgRender but looks up and calls render(String) with the given argument.
     */
    private static void invokeStringRender(String className, String arg) throws Exception {
        Object model = getModel(className);
        Method method = getMethod(className, "render", new Class[] { String.class });
        method.invoke(model, arg);
    }

    /**
     * Only successful constructions are cached, so a class that fails to load or construct is
     * tried again on the next call.
     */
    private static Object getModel(String className) throws Exception {
        Object model = MODEL_CACHE.get(className);
        if (model != null) {
            return model;
        }
        Class<?> cls = Class.forName(className);
        Constructor<?> constructor = cls.getConstructor();
        model = constructor.newInstance();
        MODEL_CACHE.put(className, model);
        return model;
    }

    /**
     * Class.getMethod finds public methods only, inherited ones included. A lookup failure throws
     * and stores nothing.
     */
    private static Method getMethod(String className, String name, Class<?>[] params) throws Exception {
        String key = className + "#" + name + "#" + params.length;
        Method method = METHOD_CACHE.get(key);
        if (method != null) {
            return method;
        }
        Class<?> cls = Class.forName(className);
        method = cls.getMethod(name, params);
        METHOD_CACHE.put(key, method);
        return method;
    }
}
