/*
 * Maps item stacks to a coated haki look. weaponKey gives a key for vanilla items in the list or
 * for registry names listed per mod, and variant turns the coating mode and hardening flag into
 * one of four looks. Together they form the atlas name haki/<key>_<variant>. iconNames builds the
 * same names so the stitcher can fill ICONS, which getAtlasIcon then reads. Dragon Block C entries
 * map to a model key and a texture path instead. All the mod lists are empty, so only the vanilla
 * items match.
 */
package com.example.examplemod.client.haki;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IIcon;
import net.minecraft.util.ResourceLocation;

/**
 * The weapons that get a coated icon and their icons on the items atlas, one per coating look:
 * hexcolortext:haki/<weapon>_<armament|hardening|ryuo|conqueror>. Weapons of other mods are
 * listed by registry name per mod; the lists name only what has a coated icon here (none yet).
 */
@SideOnly(Side.CLIENT)
public final class VanillaHakiTextureBank {
    /** Filled by VanillaHakiTextureStitcher when the items atlas is stitched. */
    static final Map<String, IIcon> ICONS = new HashMap<String, IIcon>();

    /**
     * A vanilla weapon's key is its registry name without the domain.
     */
    private static final Item[] VANILLA = {
            Items.field_151041_m, Items.field_151052_q, Items.field_151040_l, Items.field_151010_B, Items.field_151048_u,
            Items.field_151053_p, Items.field_151049_t, Items.field_151036_c, Items.field_151006_E, Items.field_151056_x
    };
    /**
     * variant picks by index: 0 armament, 1 hardening, 2 ryuo, 3 conqueror.
     */
    private static final String[] VARIANTS = {"armament", "hardening", "ryuo", "conqueror"};

    private static final String[] CUSTOM_NPC_WEAPONS = {};
    /** Dragon Block C weapons drawn as models: {registry name, model key (K, S, Z, D, E or P)}. */
    private static final String[][] DRAGON_BC_WEAPONS = {};
    private static final String[] CHOCOLATE_QUEST_WEAPONS = {};
    private static final String[] MR_CRAYFISH_WEAPONS = {};
    private static final String[] PLUGIN_WEAPONS = {};

    private VanillaHakiTextureBank() {}

    public static String[] getCustomNpcWeaponKeys() { return CUSTOM_NPC_WEAPONS; }

    public static String[] getDragonBcWeaponKeys() {
        String[] keys = new String[DRAGON_BC_WEAPONS.length];
        // Takes the first column, the registry names, so listed can match stacks against it.
        for (int i = 0; i < keys.length; i++) keys[i] = DRAGON_BC_WEAPONS[i][0];
        return keys;
    }

    public static String[] getChocolateQuestWeaponKeys() { return CHOCOLATE_QUEST_WEAPONS; }

    public static String[] getMrCrayfishWeaponRegistryKeys() { return MR_CRAYFISH_WEAPONS; }

    public static String[] getPluginWeaponKeys() { return PLUGIN_WEAPONS; }

    public static boolean isSupported(ItemStack stack) {
        return weaponKey(stack) != null;
    }

    public static IIcon getAtlasIcon(ItemStack stack, int mode, boolean hardening) {
        String key = weaponKey(stack);
        // Mode 0 or below means no coating and no icon. The result is also null for any name the
        // stitcher has not put in ICONS.
        return key == null || mode <= 0 ? null : ICONS.get(iconName(key, variant(mode, hardening)));
    }

    public static boolean isCustomNpcWeapon(ItemStack stack) {
        return listed(stack, CUSTOM_NPC_WEAPONS, "customnpcs") != null;
    }

    public static boolean isPluginWeapon(ItemStack stack) {
        return listed(stack, PLUGIN_WEAPONS, "plug") != null;
    }

    public static boolean isChocolateQuestWeapon(ItemStack stack) {
        return listed(stack, CHOCOLATE_QUEST_WEAPONS, "chocolatequest") != null;
    }

    public static boolean isChocolateQuestBigSword(ItemStack stack) {
        String key = listed(stack, CHOCOLATE_QUEST_WEAPONS, "chocolatequest");
        // A substring match on the listed key, ignoring case.
        return key != null && key.toLowerCase(Locale.ROOT).indexOf("bigsword") >= 0;
    }

    public static boolean isChocolateQuestSpear(ItemStack stack) {
        String key = listed(stack, CHOCOLATE_QUEST_WEAPONS, "chocolatequest");
        return key != null && key.toLowerCase(Locale.ROOT).indexOf("spear") >= 0;
    }

    public static boolean isDragonBcModelWeapon(ItemStack stack) {
        return getDragonBcModelKey(stack).length() > 0;
    }

    public static String getDragonBcModelKey(ItemStack stack) {
        // Either registry domain spelling is accepted.
        String key = listed(stack, getDragonBcWeaponKeys(), "jinryuudragonblockc", "jinryuudragonbc");
        if (key != null) {
            // Returns the second column of the matching entry; the result is empty when nothing
            // matches.
            for (String[] weapon : DRAGON_BC_WEAPONS) if (weapon[0].equals(key)) return weapon[1];
        }
        return "";
    }

    /** The coated skin of a Dragon Block C model weapon. */
    public static ResourceLocation getDragonBcModelTexture(ItemStack stack, int mode, boolean hardening) {
        String modelKey = getDragonBcModelKey(stack);
        if (modelKey.length() == 0 || mode <= 0) return null;
        // For example, model key "K" with mode 2 gives textures/models/haki/dbc_k_ryuo.png.
        return new ResourceLocation("hexcolortext", "textures/models/haki/dbc_"
                + modelKey.toLowerCase(Locale.ROOT) + "_" + variant(mode, hardening) + ".png");
    }

    /** The atlas names of every coated icon, for the stitcher. */
    static List<String> iconNames() {
        List<String> keys = new ArrayList<String>();
        // Keys are built the same way weaponKey builds them at lookup time, so names match. Dragon
        // Block C weapons are not added because they use model textures.
        for (Item item : VANILLA) keys.add(weaponKey(new ItemStack(item)));
        for (String key : CUSTOM_NPC_WEAPONS) keys.add("customnpcs_" + key);
        for (String key : CHOCOLATE_QUEST_WEAPONS) keys.add("chocolatequest_" + key);
        for (String key : MR_CRAYFISH_WEAPONS) keys.add("cfm_" + key);
        for (String key : PLUGIN_WEAPONS) keys.add("plug_" + key);
        List<String> names = new ArrayList<String>();
        for (String key : keys) {
            // Four names per weapon, one for each variant.
            for (String v : VARIANTS) names.add(iconName(key, v));
        }
        return names;
    }

    private static String iconName(String weaponKey, String variant) {
        return "haki/" + weaponKey + "_" + variant;
    }

    private static String variant(int mode, boolean hardening) {
        // Mode 3 or above is conqueror, mode 2 is ryuo, and any lower mode is hardening or
        // armament, depending on the flag.
        if (mode >= 3) return VARIANTS[3];
        if (mode == 2) return VARIANTS[2];
        return hardening ? VARIANTS[1] : VARIANTS[0];
    }

    /** The icon key of a supported weapon (the vanilla name, or mod_name), null for others. */
    private static String weaponKey(ItemStack stack) {
        String name = registryName(stack);
        if (name == null) return null;
        for (Item item : VANILLA) {
            // Compares Item instances. A name domain:x gives key x, and a name without a colon is
            // kept whole.
            if (item == stack.func_77973_b()) return name.substring(name.indexOf(':') + 1);
        }
        String key;
        if ((key = listed(stack, CUSTOM_NPC_WEAPONS, "customnpcs")) != null) return "customnpcs_" + key;
        if ((key = listed(stack, CHOCOLATE_QUEST_WEAPONS, "chocolatequest")) != null) return "chocolatequest_" + key;
        if ((key = listed(stack, MR_CRAYFISH_WEAPONS, "cfm")) != null) return "cfm_" + key;
        if ((key = listed(stack, PLUGIN_WEAPONS, "plug")) != null) return "plug_" + key;
        // Dragon Block C keys come back bare, without a mod prefix.
        return listed(stack, getDragonBcWeaponKeys(), "jinryuudragonblockc", "jinryuudragonbc");
    }

    /** The listed key of a stack whose item is registered as domain:key (domain in any case). */
    private static String listed(ItemStack stack, String[] keys, String... domains) {
        String name = registryName(stack);
        int colon = name == null ? -1 : name.indexOf(':');
        // A name without a colon has no domain and matches nothing.
        if (colon < 0) return null;
        for (String domain : domains) {
            if (!domain.equalsIgnoreCase(name.substring(0, colon))) continue;
            // The domain is compared ignoring case, the key with case.
            for (String key : keys) if (key.equals(name.substring(colon + 1))) return key;
        }
        return null;
    }

    private static String registryName(ItemStack stack) {
        // Null for a null stack or item; otherwise the item registry's name for the item.
        return stack == null || stack.func_77973_b() == null ? null : Item.field_150901_e.func_148750_c(stack.func_77973_b());
    }
}
