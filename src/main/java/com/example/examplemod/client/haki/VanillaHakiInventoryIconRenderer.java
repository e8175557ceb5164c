/*
 * Client-side Forge item renderer that takes over drawing for a fixed set of items plus items
 * found by registry name, and draws an alternate atlas icon with a pulsing tinted overlay whenever
 * VanillaHakiClientState reports a positive mode for the stack. register() records each item's
 * earlier renderer in a static map before installing the shared INSTANCE, and every case this
 * class does not draw is handed back to that earlier renderer. handleRenderType and
 * shouldUseRenderHelper decide whether Forge calls renderItem without helper transforms.
 * renderItem then picks a model renderer, a flat inventory quad or one of the held-icon layouts,
 * and adds the overlay. Every GL change is wrapped in attribute and matrix push/pop pairs.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@SideOnly(Side.CLIENT)
public final class VanillaHakiInventoryIconRenderer implements IItemRenderer {

    /**
     * One shared renderer is registered for every item, so all per-item differences come from the
     * stack passed in.
     */
    private static final VanillaHakiInventoryIconRenderer INSTANCE =
            new VanillaHakiInventoryIconRenderer();
    /**
     * Holds the renderer each item had before this one was installed. Entries are added only by
     * capturePreviousRenderer and never removed.
     */
    private static final Map<Item, IItemRenderer> PREVIOUS_RENDERERS =
            new HashMap<Item, IItemRenderer>();

    private VanillaHakiInventoryIconRenderer() {
    }

    /**
     * The fixed items are registered directly. The name-based helpers skip any name that resolves
     * to nothing, so the fixed items are registered even when none of the named items exist.
     */
    public static void register() {
        registerItem(Items.field_151041_m);
        registerItem(Items.field_151052_q);
        registerItem(Items.field_151040_l);
        registerItem(Items.field_151010_B);
        registerItem(Items.field_151048_u);
        registerItem(Items.field_151053_p);

registerItem(Items.field_151049_t);
        registerItem(Items.field_151036_c);
        registerItem(Items.field_151006_E);
        registerItem(Items.field_151056_x);

        registerCustomNpcWeaponItems();
        registerDragonBcWeaponItems();
        registerChocolateQuestWeaponItems();
        registerMrCrayfishWeaponItems();
        registerPluginWeaponItems();
    }

    private static void registerCustomNpcWeaponItems() {
        // Each key from the texture bank becomes one registry name under a fixed namespace prefix.
        String[] keys = VanillaHakiTextureBank.getCustomNpcWeaponKeys();
        for (int i = 0; i < keys.length; i++) {
            registerItemByName("customnpcs:" + keys[i]);
        }
    }

    private static void registerDragonBcWeaponItems() {
        String[] keys = VanillaHakiTextureBank.getDragonBcWeaponKeys();
        for (int i = 0; i < keys.length; i++) {

            // Each key is tried under two namespace spellings; a spelling that is not registered
            // is skipped without error.
            registerItemByName("jinryuudragonblockc:" + keys[i]);

            registerItemByName("jinryuudragonbc:" + keys[i]);
        }
    }

    private static void registerChocolateQuestWeaponItems() {
        String[] keys = VanillaHakiTextureBank.getChocolateQuestWeaponKeys();
        for (int i = 0; i < keys.length; i++) {
            registerItemByName("chocolateQuest:" + keys[i]);
            registerItemByName("chocolatequest:" + keys[i]);
        }
    }

    private static void registerMrCrayfishWeaponItems() {
        String[] keys = VanillaHakiTextureBank.getMrCrayfishWeaponRegistryKeys();
        for (int i = 0; i < keys.length; i++) {
            registerItemByName("cfm:" + keys[i]);
        }
    }

    private static void registerPluginWeaponItems() {
        String[] keys = VanillaHakiTextureBank.getPluginWeaponKeys();
        for (int i = 0; i < keys.length; i++) {
            registerItemByName("plug:" + keys[i]);
        }
    }

    private static void registerItemByName(String registryName) {
        try {
            // A lookup result that is not an Item, including null, is ignored. Any exception is
            // swallowed so one bad name cannot stop the remaining registrations.
            Object obj = Item.field_150901_e.func_82594_a(registryName);
            if (obj instanceof Item) {
                registerItem((Item) obj);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void registerItem(Item item) {
        if (item == null) return;
        // The existing renderer must be read before the call below replaces it with INSTANCE, or
        // there would be nothing left to fall back to.
        capturePreviousRenderer(item);
        MinecraftForgeClient.registerItemRenderer(item, INSTANCE);
    }

    private static void capturePreviousRenderer(Item item) {
        if (item == null) return;
        // The first capture wins. A second registration of the same item, for example when two
        // names resolve to it, keeps the original fallback instead of recording INSTANCE.
        if (PREVIOUS_RENDERERS.containsKey(item)) return;
        try {
            // Forge answers only for a type the renderer handles, so every type is asked.
            IItemRenderer previous = null;
            ItemRenderType[] types = ItemRenderType.values();
            for (int i = 0; previous == null && i < types.length; i++) {
                // Probes with a fresh stack of the item and stops at the first render type that
                // yields a renderer.
                previous = MinecraftForgeClient.getItemRenderer(new ItemStack(item), types[i]);
            }
            // Storing INSTANCE here would make the fallback call back into this class, so it is
            // never recorded.
            if (previous != null && previous != INSTANCE) {
                PREVIOUS_RENDERERS.put(item, previous);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean handleRenderType(ItemStack item, ItemRenderType type) {
        // Claims the type only when the stack has a renderable icon for its mode. Otherwise the
        // answer comes from the earlier renderer, and false, which also covers an exception,
        // leaves the item to Forge's default drawing.
        if (hasUsableActiveIcon(item) && isHandledType(type)) return true;
        IItemRenderer previous = getPreviousRenderer(item);
        try {
            return previous != null && previous.handleRenderType(item, type);
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item,
                                         ItemRendererHelper helper) {
        // Returning false for claimed cases means Forge applies none of its helper steps, so the
        // transforms in renderItem are the only ones used.
        if (hasUsableActiveIcon(item) && isHandledType(type)) return false;
        IItemRenderer previous = getPreviousRenderer(item);
        try {
            return previous != null && previous.shouldUseRenderHelper(type, item, helper);
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        // Zero means inactive or unsupported, and an unhandled type also goes straight to the
        // earlier renderer.
        int mode = getActiveMode(item);
        if (mode <= 0 || !isHandledType(type)) {
            renderPrevious(type, item, data);
            return;
        }
        boolean hardening = isHardeningMode(mode);
        IIcon icon = VanillaHakiTextureBank.getAtlasIcon(item, mode, hardening);
        // A stack that the texture bank reports through isDragonBcModelWeapon may continue without
        // a usable icon, because the model renderer below may draw it instead.
        if (!hasRenderableIcon(icon) && !VanillaHakiTextureBank.isDragonBcModelWeapon(item)) {
            renderPrevious(type, item, data);
            return;
        }
        if (icon == null && !VanillaHakiTextureBank.isDragonBcModelWeapon(item)) {
            renderPrevious(type, item, data);
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        // Without Minecraft or its texture manager nothing is drawn, not even the fallback.
        if (mc == null || mc.func_110434_K() == null) return;

        // The pushed bits do not include the current colour, so the finally block resets the
        // colour explicitly after popping.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_TRANSFORM_BIT | GL11.GL_TEXTURE_BIT
                | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // A true result means the model renderer drew the item. The return still runs the
            // finally block, so state is restored.
            if (DragonBcHakiModelRenderer.render(type, item, mode, hardening)) return;
            if (icon == null) {
                renderPrevious(type, item, data);
                return;
            }

            // Binds the atlas so the quads sample from it rather than from whatever texture was
            // bound last.
            mc.func_110434_K().func_110577_a(TextureMap.field_110576_c);

            if (type == ItemRenderType.INVENTORY) {

                // Inventory slots are drawn as a flat 16×16 quad with lighting off, so the icon is
                // not shaded.
                GL11.glDisable(GL11.GL_LIGHTING);
                drawIconQuad16(icon);
            } else if (VanillaHakiTextureBank.isCustomNpcWeapon(item)
                    || VanillaHakiTextureBank.isPluginWeapon(item)) {
                renderCustomNpcHeldIcon(item, icon);
            } else if (VanillaHakiTextureBank.isChocolateQuestWeapon(item)) {
                renderChocolateQuestHeldIcon(type, item, icon);
            } else {
                renderHeldIcon(icon);
            }

            // The overlay is drawn on top of whichever layout was chosen above.
            renderIconCoatingOverlay(type, icon, mode, hardening);
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Gets its own state push because the earlier renderer may change any GL state. Its exceptions
     * are swallowed so a failing fallback cannot break the frame.
     */
    private static void renderPrevious(ItemRenderType type, ItemStack item, Object... data) {
        IItemRenderer previous = getPreviousRenderer(item);
        if (previous == null) return;

        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_TRANSFORM_BIT | GL11.GL_TEXTURE_BIT
                | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        GL11.glPushMatrix();
        try {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null && mc.func_110434_K() != null) {
                mc.func_110434_K().func_110577_a(TextureMap.field_110576_c);
            }

            // Asks the earlier renderer about this type first, because it may not support every
            // type this class forwards.
            if (previous.handleRenderType(item, type)) {
                previous.renderItem(type, item, data);
            }
        } catch (Throwable ignored) {
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static IItemRenderer getPreviousRenderer(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return null;
        return PREVIOUS_RENDERERS.get(stack.func_77973_b());
    }

    /**
     * Returns null when the mode is inactive or the atlas icon fails hasRenderableIcon. Both
     * handleRenderType and shouldUseRenderHelper rely on this null.
     */
    public static IIcon getActiveIcon(ItemStack stack) {
        int mode = getActiveMode(stack);
        if (mode <= 0) return null;
        IIcon icon = VanillaHakiTextureBank.getAtlasIcon(stack, mode, isHardeningMode(mode));
        return hasRenderableIcon(icon) ? icon : null;
    }

    private static boolean hasUsableActiveIcon(ItemStack stack) {
        return getActiveIcon(stack) != null;
    }

    private static boolean hasRenderableIcon(IIcon icon) {
        if (icon == null) return false;
        try {
            // Requires the first two getters to be positive and each pair of float getters to
            // differ by more than 0.00001. An icon whose values coincide, or whose getters throw,
            // counts as unusable.
            return icon.func_94211_a() > 0
                    && icon.func_94216_b() > 0
                    && Math.abs(icon.func_94212_f() - icon.func_94209_e()) > 0.00001F
                    && Math.abs(icon.func_94210_h() - icon.func_94206_g()) > 0.00001F;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int getActiveMode(ItemStack stack) {
        if (stack == null || !VanillaHakiTextureBank.isSupported(stack)) return 0;
        int mode = VanillaHakiClientState.getModeForStack(stack);
        // Negative modes are folded to 0, so callers only need to test mode <= 0.
        if (mode <= 0) return 0;
        return mode;
    }

    // Mode 1 counts as hardening once the local player's synced level reaches 2.
    private static boolean isHardeningMode(int mode) {
        if (mode != 1) return false;
        // The player stays null if the lookup fails, and that null is what reaches getSyncedLevel.
        EntityPlayer player = null;
        try {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc != null) player = mc.field_71439_g;
        } catch (Throwable ignored) {
        }
        int level = VanillaHakiClientState.getSyncedLevel(player);
        return level >= 2;
    }

    private static boolean isHandledType(ItemRenderType type) {
        // Any other render type is never claimed and goes to the earlier renderer.
        return type == ItemRenderType.INVENTORY
                || type == ItemRenderType.EQUIPPED
                || type == ItemRenderType.EQUIPPED_FIRST_PERSON
                || type == ItemRenderType.ENTITY;
    }

    private static void renderCustomNpcHeldIcon(ItemStack stack, IIcon icon) {

        // The z rotations of -315, -20 and +335 sum to zero and the two y rotations cancel, so
        // apart from the translations between them and the 1.5 scale, the icon ends in the frame
        // where this method started.
        GL11.glTranslatef(0.9375F, 0.0625F, 0.0F);
        GL11.glRotatef(-315.0F, 0.0F, 0.0F, 1.0F);
        // Runs the item's own renderSpecial inside the frame set up by the first translate and
        // rotate.
        tryRenderSpecial(stack);
        GL11.glRotatef(-20.0F, 0.0F, 0.0F, 1.0F);
        GL11.glRotatef(-50.0F, 0.0F, 1.0F, 0.0F);
        GL11.glTranslatef(-0.09375F, 0.0625F, 0.0F);
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        GL11.glTranslatef(0.0F, -0.3F, 0.0F);
        GL11.glScalef(1.5F, 1.5F, 1.5F);
        GL11.glRotatef(50.0F, 0.0F, 1.0F, 0.0F);
        GL11.glRotatef(335.0F, 0.0F, 0.0F, 1.0F);
        GL11.glTranslatef(-0.9375F, -0.0625F, 0.0F);
        renderHeldIcon(icon);
    }

    private static void renderChocolateQuestHeldIcon(ItemRenderType type, ItemStack stack, IIcon icon) {
        // Only big-sword and spear stacks, as classified by the texture bank, get the extra
        // enlargement for the two equipped types. Other stacks and the entity type use the plain
        // held icon.
        if (VanillaHakiTextureBank.isChocolateQuestBigSword(stack)) {
            if (type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
                GL11.glTranslatef(0.0F, -0.3F, 0.6F);
                GL11.glRotatef(-8.0F, 1.0F, 0.0F, 0.0F);
                GL11.glScalef(2.0F, 2.0F, 2.0F);
            } else if (type == ItemRenderType.EQUIPPED) {
                GL11.glTranslatef(-0.9F, -0.08F, 0.14F);
                GL11.glScalef(2.0F, 2.0F, 2.0F);
            }
        } else if (VanillaHakiTextureBank.isChocolateQuestSpear(stack)) {
            if (type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
                // Scaling comes before the translate here, so the 0.12, 0.05, 0.8 offsets are
                // measured in units 2.5 times larger.
                GL11.glScalef(2.5F, 2.5F, 2.5F);

                GL11.glTranslatef(0.12F, 0.05F, 0.8F);
                GL11.glRotatef(-48.0F, 1.0F, 0.0F, 0.0F);
                GL11.glRotatef(30.0F, 1.0F, 1.0F, 0.0F);
            } else if (type == ItemRenderType.EQUIPPED) {
                GL11.glTranslatef(-0.6F, -0.2F, 0.0F);
                GL11.glScalef(2.0F, 2.0F, 2.0F);
            }
        }

        renderHeldIcon(icon);
    }

    private static void tryRenderSpecial(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return;
        try {
            // Looks for a public no-argument method named renderSpecial on the item's class. A
            // missing method or a failed call is ignored.
            Method method = stack.func_77973_b().getClass().getMethod("renderSpecial");
            method.invoke(stack.func_77973_b());
        } catch (Throwable ignored) {
        }
    }

    private static void renderIconCoatingOverlay(ItemRenderType type, IIcon icon,
                                                 int mode, boolean hardening) {
        if (icon == null || mode <= 0) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.func_110434_K() == null) return;

        // Uses the world time when a world is loaded, and otherwise Minecraft.func_71386_F()
        // divided by 50.
        long time = mc.field_71441_e == null ? Minecraft.func_71386_F() / 50L
                : mc.field_71441_e.func_82737_E();
        // The pulse swings between 0.58 and 0.90 and multiplies every pass's alpha.
        float pulse = 0.74F + 0.16F * (float) Math.sin(time * 0.28D);
        // Mode 1 draws one enlarged copy and higher modes draw two. For mode 3 the scales are 1.03
        // then 1.06, and for modes 1 and 2 the first pass uses 1.02.
        int passes = mode >= 2 ? 2 : 1;

        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_TRANSFORM_BIT | GL11.GL_TEXTURE_BIT
                | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        try {
            mc.func_110434_K().func_110577_a(TextureMap.field_110576_c);
            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            // Additive blending with depth writes off lets the translucent copies brighten the
            // icon without hiding one another in the depth buffer.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);
            for (int pass = 0; pass < passes; pass++) {
                float scale = 1.0F + (pass + 1)
                        * (mode >= 3 ? 0.030F : 0.020F);
                int color;
                float alpha;
                if (mode >= 3) {
                    color = pass == 0 ? 0xFF245F : 0x8A20FF;
                    alpha = (pass == 0 ? 0.22F : 0.17F) * pulse;
                } else if (mode >= 2) {
                    color = pass == 0 ? 0xB8FFF0 : 0x8C64FF;
                    alpha = (pass == 0 ? 0.20F : 0.14F) * pulse;
                } else {
                    color = hardening ? 0xD9D7FF : 0x40345C;
                    alpha = (hardening ? 0.17F : 0.11F) * pulse;
                }
                GL11.glPushMatrix();
                try {
                    if (type == ItemRenderType.INVENTORY) {
                        // Scales about the centre of the 16×16 quad. Each pass sits a further
                        // 0.001 back in z, so pass 1 is at -0.003.
                        GL11.glTranslatef(8.0F, 8.0F, -0.002F - pass * 0.001F);
                        GL11.glScalef(scale, scale, 1.0F);
                        GL11.glTranslatef(-8.0F, -8.0F, 0.0F);
                    } else {
                        // Held icons scale about the point 0.5, 0.5 instead, using the same z
                        // offsets per pass.
                        GL11.glTranslatef(0.5F, 0.5F, -0.002F - pass * 0.001F);
                        GL11.glScalef(scale, scale, scale);
                        GL11.glTranslatef(-0.5F, -0.5F, 0.0F);
                    }
                    setColor(color, alpha);
                    if (type == ItemRenderType.INVENTORY) {
                        drawIconQuad16(icon);
                    } else {
                        renderHeldIcon(icon);
                    }
                } finally {
                    GL11.glPopMatrix();
                }
            }
        } finally {
            GL11.glDepthMask(true);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    private static void setColor(int rgb, float alpha) {
        // Splits packed 0xRRGGBB into channels; for example 0x8C64FF gives 140/255, 100/255 and
        // 255/255.
        GL11.glColor4f(((rgb >> 16) & 0xFF) / 255.0F,
                ((rgb >> 8) & 0xFF) / 255.0F,
                (rgb & 0xFF) / 255.0F,
                alpha);
    }

    private static void renderHeldIcon(IIcon icon) {
        // Passes the getters in the order f, g, e, h, then a and b, with 0.0625 as the last
        // argument.
        ItemRenderer.func_78439_a(Tessellator.field_78398_a, icon.func_94212_f(),
                icon.func_94206_g(), icon.func_94209_e(), icon.func_94210_h(),
                icon.func_94211_a(), icon.func_94216_b(), 0.0625F);
    }

    private static void drawIconQuad16(IIcon icon) {
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        // Maps corner (0,16) to the e/h pair and corner (16,0) to the f/g pair, spanning the
        // icon's region across one 16-unit slot.
        t.func_78374_a(0.0D, 16.0D, 0.0D, icon.func_94209_e(), icon.func_94210_h());
        t.func_78374_a(16.0D, 16.0D, 0.0D, icon.func_94212_f(), icon.func_94210_h());
        t.func_78374_a(16.0D, 0.0D, 0.0D, icon.func_94212_f(), icon.func_94206_g());
        t.func_78374_a(0.0D, 0.0D, 0.0D, icon.func_94209_e(), icon.func_94206_g());
        t.func_78381_a();
    }
}
