/*
 * Stores a per-entity hair profile as a compound under the "HexHairNPC" key of the NBT that
 * HexUnifiedNBT.entityData returns, and pushes a base hair type and code into an NPC's DBC display
 * through reflection. get hands back the live stored compound. snapshot, apply and the display-NBT
 * methods work on copies passed through normalize, so stored profiles keep Enabled and Mode in
 * agreement, colors in 24 bits and numeric settings clamped. findEntity resolves the entity from a
 * display or NPC object so profiles can be mirrored into and out of an outside compound. get,
 * ensure, apply, clear and applyBaseHairSetup catch any Throwable and fall back to null, false or
 * no change.
 */
package com.example.examplemod.npc.hair;

import com.example.examplemod.api.HexHairAPI;
import com.example.examplemod.util.HexUnifiedNBT;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class HexNpcHairData {

    /**
     * Key of the profile compound inside the entity data; the display NBT mirror uses the same
     * key.
     */
    public static final String TAG = "HexHairNPC";

    private HexNpcHairData() {}

    /**
     * Returns the stored compound itself, not a copy, so a caller's edits land on the entity.
     * Gives null when the entity or its data is null, when the key is missing or is not a compound
     * (NBT type 10), or when anything throws.
     */
    public static NBTTagCompound get(Entity entity) {
        if (entity == null) {
            return null;
        }
        try {
            NBTTagCompound data = HexUnifiedNBT.entityData(entity);
            if (data == null || !data.func_150297_b(TAG, 10)) {
                return null;
            }
            return data.func_74775_l(TAG);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Like get, but first stores defaults() when the key is absent or holds a non-compound value,
     * replacing that value. The stored defaults are not run through normalize.
     */
    public static NBTTagCompound ensure(Entity entity) {
        if (entity == null) {
            return null;
        }
        try {
            NBTTagCompound data = HexUnifiedNBT.entityData(entity);
            if (data == null) {
                return null;
            }
            if (!data.func_150297_b(TAG, 10)) {
                data.func_74782_a(TAG, defaults());
            }
            return data.func_74775_l(TAG);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns a normalized copy detached from the entity, or defaults() when no profile exists. If
     * copying throws, it rebuilds from defaults plus only the recognized keys, so unknown keys are
     * dropped.
     */
    public static NBTTagCompound snapshot(Entity entity) {
        NBTTagCompound tag = get(entity);
        if (tag == null) {
            return defaults();
        }
        try {
            return normalize((NBTTagCompound) tag.func_74737_b());
        } catch (Throwable ignored) {
            NBTTagCompound out = defaults();
            copyKnown(tag, out);
            return normalize(out);
        }
    }

    /**
     * A null profile removes the stored one. Otherwise a normalized copy is stored, so normalize's
     * in-place edits never touch the caller's compound and the entity never shares it.
     */
    public static void apply(Entity entity, NBTTagCompound profile) {
        if (entity == null) {
            return;
        }
        try {
            NBTTagCompound data = HexUnifiedNBT.entityData(entity);
            if (data == null) {
                return;
            }
            if (profile == null) {
                data.func_82580_o(TAG);
                return;
            }

            NBTTagCompound copy;
            try {
                copy = (NBTTagCompound) profile.func_74737_b();
            } catch (Throwable ignored) {
                // This fallback starts from an empty compound; normalize then fills Enabled, Mode,
                // the string and int settings and Persist, while booleans and colors that were not
                // copied stay absent.
                copy = new NBTTagCompound();
                copyKnown(profile, copy);
            }
            data.func_74782_a(TAG, normalize(copy));
        } catch (Throwable ignored) {
        }
    }

    public static void clear(Entity entity) {
        if (entity == null) {
            return;
        }
        try {
            NBTTagCompound data = HexUnifiedNBT.entityData(entity);
            if (data != null) {
                data.func_82580_o(TAG);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The stored tag is read without normalizing, so a tag with Enabled true but a Mode that
     * normalizes to "off" counts as inactive.
     */
    public static boolean isActive(Entity entity) {
        NBTTagCompound tag = get(entity);
        return tag != null
                && tag.func_74767_n("Enabled")
                && !"off".equals(HexHairAPI.normalizeMode(tag.func_74779_i("Mode")));
    }

    /**
     * Builds a normalized profile from raw values. Example: splitPct 120 becomes 95, gradientSteps
     * 1 becomes 2, animSpeedPct 1000 becomes 400; a color of -1 leaves that key absent; enabled
     * false stores Mode "off" whatever mode was passed; a null overrideCode becomes "".
     */
    public static NBTTagCompound createProfile(
            boolean enabled,
            String mode,
            int color, int color2, int color3, int color4,
            String overlayMode, String overlayAxis,
            int splitPct, int gradientSteps,
            String animMode, int animSpeedPct,
            int multiSeed,
            String overrideCode,
            boolean ssj4FurEnabled, int ssj4FurColor, boolean ssj4FurAnimEnabled) {
        NBTTagCompound tag = defaults();
        tag.func_74757_a("Enabled", enabled);
        tag.func_74778_a("Mode", enabled ? HexHairAPI.normalizeMode(mode) : "off");
        putColor(tag, "Color", color);
        putColor(tag, "Color2", color2);
        putColor(tag, "Color3", color3);
        putColor(tag, "Color4", color4);
        tag.func_74778_a("OverlayMode", HexHairAPI.normalizeOverlayMode(overlayMode));
        tag.func_74778_a("OverlayAxis", HexHairAPI.normalizeOverlayAxis(overlayAxis));
        tag.func_74768_a("SplitPct", clamp(splitPct, 5, 95));
        tag.func_74768_a("GradientSteps", clamp(gradientSteps, 2, 12));
        tag.func_74778_a("AnimMode", HexHairAPI.normalizeAnimMode(animMode));
        tag.func_74768_a("AnimSpeedPct", clamp(animSpeedPct, 25, 400));
        tag.func_74768_a("MultiSeed", multiSeed);
        tag.func_74778_a("OverrideCode", overrideCode == null ? "" : overrideCode);
        tag.func_74757_a("Ssj4FurEnabled", ssj4FurEnabled);
        putColor(tag, "Ssj4FurColor", ssj4FurColor);
        tag.func_74757_a("Ssj4FurAnimEnabled", ssj4FurAnimEnabled);
        return normalize(tag);
    }

    /**
     * Starts from defaults and copies only the recognized keys from the player's hair tag, so
     * other player keys do not carry over. A null player, a missing tag or a failure still yields
     * a normalized defaults profile.
     */
    public static NBTTagCompound copyFromPlayer(EntityPlayer player) {
        NBTTagCompound out = defaults();
        if (player == null) {
            return out;
        }
        try {
            NBTTagCompound playerHair = HexHairAPI.getHairTag(player);
            if (playerHair != null) {
                copyKnown(playerHair, out);
            }
        } catch (Throwable ignored) {
        }
        out.func_74757_a("Persist", true);
        return normalize(out);
    }

    /**
     * Mirrors the entity's profile into root. When the entity has none, TAG is removed from root
     * so an older value does not linger. Nothing is written when no entity can be found.
     */
    public static void writeProfileToDisplayNbt(NBTTagCompound root, Object display) {
        if (root == null || display == null) {
            return;
        }
        Entity entity = findEntity(display);
        if (entity == null) {
            return;
        }
        NBTTagCompound profile = get(entity);
        if (profile == null) {
            root.func_82580_o(TAG);
            return;
        }
        try {
            root.func_74782_a(TAG, normalize((NBTTagCompound) profile.func_74737_b()));
        } catch (Throwable ignored) {
            // Fallback when copying throws: keeps only the recognized keys on top of defaults.
            NBTTagCompound copy = defaults();
            copyKnown(profile, copy);
            root.func_74782_a(TAG, normalize(copy));
        }
    }

    /**
     * Inverse of writeProfileToDisplayNbt. A missing or non-compound TAG clears the entity's
     * profile instead of keeping the old one, and apply stores a normalized copy.
     */
    public static void readProfileFromDisplayNbt(Object display, NBTTagCompound root) {
        if (display == null || root == null) {
            return;
        }
        Entity entity = findEntity(display);
        if (entity == null) {
            return;
        }
        if (!root.func_150297_b(TAG, 10)) {
            clear(entity);
            return;
        }
        apply(entity, root.func_74775_l(TAG));
    }

    /**
     * Lookup order is the object itself, field "npc", field "entity", method getEntity, then
     * method getNpc. The first result that is an Entity wins; other values are skipped.
     */
    public static Entity findEntity(Object displayOrNpc) {
        if (displayOrNpc instanceof Entity) {
            return (Entity) displayOrNpc;
        }
        if (displayOrNpc == null) {
            return null;
        }

        Object value = readField(displayOrNpc, "npc");
        if (value instanceof Entity) {
            return (Entity) value;
        }
        value = readField(displayOrNpc, "entity");
        if (value instanceof Entity) {
            return (Entity) value;
        }
        value = invokeNoArg(displayOrNpc, "getEntity");
        if (value instanceof Entity) {
            return (Entity) value;
        }
        value = invokeNoArg(displayOrNpc, "getNpc");
        if (value instanceof Entity) {
            return (Entity) value;
        }
        return null;
    }

    /**
     * Applies a base hair code to the entity's DBC display, looked up through
     * the entity's display object.
     */
    public static boolean applyBaseHairCode(Entity entity, String hairCode) {
        return applyBaseHairSetup(entity, null, hairCode, "base");
    }

    /**
     * Same as applyBaseHairCode, but uses the given DBC display object when the
     * caller has it instead of looking it up through the entity.
     */
    public static boolean applyBaseHairCode(Entity entity, Object directDbcDisplay, String hairCode) {
        return applyBaseHairSetup(entity, directDbcDisplay, hairCode, "base");
    }

    /**
     * Applies the base NPC hair setup. The hair type is saved even when
     * there is no direct hairCode.
     */
    public static boolean applyBaseHairSetup(Entity entity, String hairCode, String hairType) {
        return applyBaseHairSetup(entity, null, hairCode, hairType);
    }

    /**
     * Applies the base NPC hair setup. The hair type is saved even when
     * there is no direct hairCode; "bald" clears the code.
     */
    public static boolean applyBaseHairSetup(Entity entity, Object directDbcDisplay, String hairCode, String hairType) {
        // Example: hairCode " bald " trims to "bald", which sets clearCode, so code becomes "" and
        // type "base". Type "SSJ3" with no code normalizes to "ssj3" and keeps it.
        String code = hairCode == null ? "" : hairCode.trim();
        String type = normalizeHairType(hairType);
        boolean clearCode = "bald".equalsIgnoreCase(code) || "bald".equalsIgnoreCase(type);
        if (clearCode) {
            code = "";
            type = "base";
        }
        // A direct code always pairs with type "base"; code "abc" with type "ssj" stores type
        // "base".
        if (code.length() > 0) {
            type = "base";
        }
        if (entity == null) {
            return false;
        }
        try {
            // Without a given display, it reads field "display" on the entity, then prefers its
            // getDBCDisplay method and falls back to its dbcDisplay field.
            Object dbcDisplay = directDbcDisplay;
            if (dbcDisplay == null) {
                Object npcDisplay = readField(entity, "display");
                if (npcDisplay == null) {
                    return false;
                }
                dbcDisplay = invokeNoArg(npcDisplay, "getDBCDisplay");
                if (dbcDisplay == null) {
                    dbcDisplay = readField(npcDisplay, "dbcDisplay");
                }
            }
            if (dbcDisplay == null) {
                return false;
            }

            // The setter is preferred; the field is written only when no one-String setter could
            // be run.
            boolean typeApplied = invokeString(dbcDisplay, "setHairType", type);
            if (!typeApplied) {
                typeApplied = writeField(dbcDisplay, "hairType", type);
            }

            boolean codeApplied = false;
            // Only write the raw code when there is one, the type is built in, or
            // bald was requested; otherwise an existing hairCode is left untouched.
            if (code.length() > 0 || isBuiltInHairType(type) || clearCode) {
                codeApplied = invokeString(dbcDisplay, "setHairCode", code);
                if (!codeApplied) {
                    codeApplied = writeField(dbcDisplay, "hairCode", code);
                }
            }

            // Unless on the client side, flag the NPC so the change is sent to clients.
            Object world = readField(entity, "worldObj");
            Object remote = readField(world, "isRemote");
            if (!(remote instanceof Boolean) || !((Boolean) remote).booleanValue()) {
                // Both the field and the method named updateClient are attempted, so whichever one
                // the entity has takes effect.
                try { writeField(entity, "updateClient", Boolean.TRUE); } catch (Throwable ignored) {}
                try { invokeNoArg(entity, "updateClient"); } catch (Throwable ignored) {}
            }
            // True if either the type or the code landed; client flagging does not affect the
            // result.
            return typeApplied || codeApplied;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Null, empty or whitespace-only input gives "base"; anything else is trimmed and lowercased,
     * so " SSJ3 " becomes "ssj3".
     */
    private static String normalizeHairType(String value) {
        if (value == null) {
            return "base";
        }
        value = value.trim().toLowerCase();
        return value.length() == 0 ? "base" : value;
    }

    /**
     * For these six types the code is written even when empty, which clears any existing hairCode.
     */
    private static boolean isBuiltInHairType(String value) {
        value = normalizeHairType(value);
        return "ssj".equals(value)
                || "ssj2".equals(value)
                || "ssj3".equals(value)
                || "raditz".equals(value)
                || "ssj4".equals(value)
                || "oozaru".equals(value);
    }

    /**
     * Edits the given tag in place and returns it; null gets a fresh defaults(). Example: Enabled
     * true with no Mode normalizes from "off", so Enabled becomes false; Enabled false with Mode
     * "wave" gets Mode reset to "off".
     */
    public static NBTTagCompound normalize(NBTTagCompound tag) {
        if (tag == null) {
            tag = defaults();
        }

        boolean enabled = tag.func_74767_n("Enabled");
        String mode = HexHairAPI.normalizeMode(tag.func_74764_b("Mode") ? tag.func_74779_i("Mode") : "off");
        if (!enabled || "off".equals(mode)) {
            tag.func_74757_a("Enabled", false);
            tag.func_74778_a("Mode", "off");
        } else {
            tag.func_74757_a("Enabled", true);
            tag.func_74778_a("Mode", mode);
        }

        // Color keys that are absent stay absent, because absence means the color is unset.
        normalizeColor(tag, "Color");
        normalizeColor(tag, "Color2");
        normalizeColor(tag, "Color3");
        normalizeColor(tag, "Color4");
        normalizeColor(tag, "Ssj4FurColor");

        // Missing keys fall back to the same values defaults() uses before HexHairAPI normalizes
        // them.
        tag.func_74778_a("OverlayMode", HexHairAPI.normalizeOverlayMode(tag.func_74764_b("OverlayMode") ? tag.func_74779_i("OverlayMode") : "off"));
        tag.func_74778_a("OverlayAxis", HexHairAPI.normalizeOverlayAxis(tag.func_74764_b("OverlayAxis") ? tag.func_74779_i("OverlayAxis") : "back"));
        tag.func_74778_a("AnimMode", HexHairAPI.normalizeAnimMode(tag.func_74764_b("AnimMode") ? tag.func_74779_i("AnimMode") : "off"));
        // Example: a missing SplitPct becomes 50 and a stored 3 becomes 5; GradientSteps and
        // AnimSpeedPct follow the same pattern with their own ranges.
        tag.func_74768_a("SplitPct", clamp(tag.func_74764_b("SplitPct") ? tag.func_74762_e("SplitPct") : 50, 5, 95));
        tag.func_74768_a("GradientSteps", clamp(tag.func_74764_b("GradientSteps") ? tag.func_74762_e("GradientSteps") : 6, 2, 12));
        tag.func_74768_a("AnimSpeedPct", clamp(tag.func_74764_b("AnimSpeedPct") ? tag.func_74762_e("AnimSpeedPct") : 100, 25, 400));
        if (!tag.func_74764_b("MultiSeed")) {
            tag.func_74768_a("MultiSeed", 0);
        }
        if (!tag.func_74764_b("OverrideCode")) {
            tag.func_74778_a("OverrideCode", "");
        }
        // Persist is forced true whatever the input held.
        tag.func_74757_a("Persist", true);
        return tag;
    }

    /**
     * Holds no color keys, so every color starts unset; the numbers match the fallbacks in
     * normalize.
     */
    public static NBTTagCompound defaults() {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74757_a("Enabled", false);
        tag.func_74757_a("Persist", true);
        tag.func_74778_a("Mode", "off");
        tag.func_74778_a("OverlayMode", "off");
        tag.func_74778_a("OverlayAxis", "back");
        tag.func_74778_a("AnimMode", "off");
        tag.func_74768_a("SplitPct", 50);
        tag.func_74768_a("GradientSteps", 6);
        tag.func_74768_a("AnimSpeedPct", 100);
        tag.func_74768_a("MultiSeed", 0);
        tag.func_74778_a("OverrideCode", "");
        tag.func_74757_a("Ssj4FurEnabled", false);
        tag.func_74757_a("Ssj4FurAnimEnabled", false);
        return tag;
    }

    /**
     * Copies only the listed keys, each only when present in from, so keys already in to survive
     * when from lacks them. Back and Front pass through unchanged because normalize never reads
     * them.
     */
    private static void copyKnown(NBTTagCompound from, NBTTagCompound to) {
        if (from == null || to == null) {
            return;
        }
        copyBoolean(from, to, "Enabled");
        copyBoolean(from, to, "Persist");
        copyString(from, to, "Mode");
        copyInteger(from, to, "Back");
        copyInteger(from, to, "Front");
        copyInteger(from, to, "Color");
        copyInteger(from, to, "Color2");
        copyInteger(from, to, "Color3");
        copyInteger(from, to, "Color4");
        copyInteger(from, to, "MultiSeed");
        copyString(from, to, "AnimMode");
        copyInteger(from, to, "AnimSpeedPct");
        copyString(from, to, "OverlayMode");
        copyString(from, to, "OverlayAxis");
        copyInteger(from, to, "SplitPct");
        copyInteger(from, to, "GradientSteps");
        copyString(from, to, "OverrideCode");
        copyBoolean(from, to, "Ssj4FurEnabled");
        copyInteger(from, to, "Ssj4FurColor");
        copyBoolean(from, to, "Ssj4FurAnimEnabled");
    }

    private static void copyBoolean(NBTTagCompound from, NBTTagCompound to, String key) {
        if (from.func_74764_b(key)) {
            to.func_74757_a(key, from.func_74767_n(key));
        }
    }

    private static void copyInteger(NBTTagCompound from, NBTTagCompound to, String key) {
        if (from.func_74764_b(key)) {
            to.func_74768_a(key, from.func_74762_e(key));
        }
    }

    private static void copyString(NBTTagCompound from, NBTTagCompound to, String key) {
        if (from.func_74764_b(key)) {
            to.func_74778_a(key, from.func_74779_i(key));
        }
    }


    /**
     * A negative color removes the key, so -1 means unset; otherwise only the low 24 bits are
     * kept, so 0x12345678 is stored as 0x345678.
     */
    private static void putColor(NBTTagCompound tag, String key, int color) {
        if (color < 0) {
            tag.func_82580_o(key);
        } else {
            tag.func_74768_a(key, color & 0xFFFFFF);
        }
    }

    /**
     * Applies the putColor rule to an already stored value, leaving absent keys absent.
     */
    private static void normalizeColor(NBTTagCompound tag, String key) {
        if (!tag.func_74764_b(key)) {
            return;
        }
        int value = tag.func_74762_e(key);
        if (value < 0) {
            tag.func_82580_o(key);
        } else {
            tag.func_74768_a(key, value & 0xFFFFFF);
        }
    }

    /**
     * Expects min no greater than max; the ranges used here are 5–95, 2–12 and 25–400.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Walks from the runtime class up through superclasses, and the first class declaring the name
     * wins. Null is returned for a null target or a missing field, which cannot be told apart from
     * a field holding null.
     */
    private static Object readField(Object target, String name) {
        Class<?> c = target == null ? null : target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * A failed set, such as an incompatible value type, also moves the search to the superclass.
     * Returns true only once a set succeeds.
     */
    private static boolean writeField(Object target, String name, Object value) {
        Class<?> c = target == null ? null : target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return true;
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return false;
    }

    /**
     * Returns true once a method taking one String has run; if that method throws, the search
     * continues up the chain and can end in false.
     */
    private static boolean invokeString(Object target, String name, String value) {
        Class<?> c = target == null ? null : target.getClass();
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod(name, String.class);
                m.setAccessible(true);
                m.invoke(target, value);
                return true;
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return false;
    }

    /**
     * Null covers a missing method, a void method and a method that returned null alike.
     */
    private static Object invokeNoArg(Object target, String name) {
        Class<?> c = target == null ? null : target.getClass();
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (Throwable ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }
}
