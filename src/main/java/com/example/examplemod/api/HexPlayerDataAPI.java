/*
 * Gives script callers static access to a server player's NBT data, in two kinds. Runtime values
 * are read and written directly on the player's entity data compound. Persistent values live under
 * named sections of a persisted compound. Each persistent call normalizes the section name, then
 * picks a compound: a per-key store for master keys in the Masters section, otherwise a section
 * compound, which for three sections is opened together with a legacy compound name. Any value
 * still stored flat in the raw persisted tag is moved into that compound first. Getters return 0,
 * false or "" when the player, key or compound is missing, and setters then do nothing. Path
 * helpers only build dotted strings and never touch a player.
 */
package com.example.examplemod.api;

import com.example.examplemod.server.HexPlayerDataOrganizer;
import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

public final class HexPlayerDataAPI {

    private HexPlayerDataAPI() {
    }

    /**
     * Returns the total from the organizer's result for this player, or 0 when the object yields
     * no player.
     */
    public static int organize(Object playerObj) {
        EntityPlayerMP player = HexScriptEntity.playerMP(playerObj);
        if (player == null) return 0;
        return HexPlayerDataOrganizer.organize(player).total();
    }

    public static String getSectionForKey(String key) {
        String result = HexUnifiedNBT.sectionForPlayerKey(key);
        // A null section, meaning no section is known for the key, comes back as an empty string
        // so callers need no null check.
        return result == null ? "" : result;
    }

    /**
     * Traces: a key with no known section returns just the key ("" for null); a persistent section
     * "Orbs" with key "x" gives "PlayerPersisted.HexColorText.Orbs.x"; a non-persistent section S
     * gives "HexColorText.S.key"; a master key in Masters gets the bucketed form from masterPath.
     */
    public static String getRuntimePath(String key) {
        String section = HexUnifiedNBT.sectionForPlayerKey(key);
        if (section == null) return safe(key);
        if (HexUnifiedNBT.isPersistentPlayerSection(section)) {
            if ("Masters".equals(section) && HexUnifiedNBT.isMasterPlayerKey(key)) {
                return masterPath(section, key);
            }
            return "PlayerPersisted.HexColorText." + section + "." + safe(key);
        }
        return "HexColorText." + section + "." + safe(key);
    }

    /**
     * Unlike getRuntimePath this always gives a persisted path, because normalizeSection never
     * returns an empty section; for example, section " orbs " with key "k" gives
     * "PlayerPersisted.HexColorText.Orbs.k".
     */
    public static String getPersistentPath(String section, String key) {
        String safeSection = normalizeSection(section, key);
        if ("Masters".equals(safeSection) && HexUnifiedNBT.isMasterPlayerKey(key)) {
            return masterPath(safeSection, key);
        }
        return "PlayerPersisted.HexColorText." + safeSection + "." + safe(key);
    }

    /**
     * Runtime accessors work on the whole entity data compound, so keys are not grouped by section
     * and collide if two callers use the same name.
     */
    public static boolean has(Object playerObj, String key) {
        NBTTagCompound data = runtime(playerObj);
        return data != null && key != null && data.func_74764_b(key);
    }

    public static int getInt(Object playerObj, String key) {
        NBTTagCompound data = runtime(playerObj);
        return data == null || key == null ? 0 : data.func_74762_e(key);
    }

    public static long getLong(Object playerObj, String key) {
        NBTTagCompound data = runtime(playerObj);
        return data == null || key == null ? 0L : data.func_74763_f(key);
    }

    public static boolean getBoolean(Object playerObj, String key) {
        NBTTagCompound data = runtime(playerObj);
        return data != null && key != null && data.func_74767_n(key);
    }

    public static String getString(Object playerObj, String key) {
        NBTTagCompound data = runtime(playerObj);
        return data == null || key == null ? "" : data.func_74779_i(key);
    }

    public static double getDouble(Object playerObj, String key) {
        NBTTagCompound data = runtime(playerObj);
        return data == null || key == null ? 0.0D : data.func_74769_h(key);
    }

    public static void setInt(Object playerObj, String key, int value) {
        NBTTagCompound data = runtime(playerObj);
        if (data == null || key == null) return;
        data.func_74768_a(key, value);
    }

    public static void setLong(Object playerObj, String key, long value) {
        NBTTagCompound data = runtime(playerObj);
        if (data == null || key == null) return;
        data.func_74772_a(key, value);
    }

    public static void setBoolean(Object playerObj, String key, boolean value) {
        NBTTagCompound data = runtime(playerObj);
        if (data == null || key == null) return;
        data.func_74757_a(key, value);
    }

    public static void setString(Object playerObj, String key, String value) {
        NBTTagCompound data = runtime(playerObj);
        if (data == null || key == null) return;
        // A null value is stored as "", so a later getString returns "" rather than failing.
        data.func_74778_a(key, value == null ? "" : value);
    }

    public static void setDouble(Object playerObj, String key, double value) {
        NBTTagCompound data = runtime(playerObj);
        if (data == null || key == null) return;
        data.func_74780_a(key, value);
    }

    public static void remove(Object playerObj, String key) {
        NBTTagCompound data = runtime(playerObj);
        if (data == null || key == null) return;
        data.func_82580_o(key);
    }

    /**
     * Getters pass create=false so no new raw persisted tag is made. If the key is still flat in
     * the raw tag, though, persistent() creates the grouped store and moves the value, so even a
     * read can change stored data.
     */
    public static boolean hasPersistent(Object playerObj, String section, String key) {
        NBTTagCompound data = persistent(playerObj, section, key, false);
        return data != null && key != null && data.func_74764_b(key);
    }

    public static int getPersistentInt(Object playerObj, String section, String key) {
        NBTTagCompound data = persistent(playerObj, section, key, false);
        return data == null || key == null ? 0 : data.func_74762_e(key);
    }

    public static long getPersistentLong(Object playerObj, String section, String key) {
        NBTTagCompound data = persistent(playerObj, section, key, false);
        return data == null || key == null ? 0L : data.func_74763_f(key);
    }

    public static boolean getPersistentBoolean(Object playerObj, String section, String key) {
        NBTTagCompound data = persistent(playerObj, section, key, false);
        return data != null && key != null && data.func_74767_n(key);
    }

    public static String getPersistentString(Object playerObj, String section, String key) {
        NBTTagCompound data = persistent(playerObj, section, key, false);
        return data == null || key == null ? "" : data.func_74779_i(key);
    }

    public static double getPersistentDouble(Object playerObj, String section, String key) {
        NBTTagCompound data = persistent(playerObj, section, key, false);
        return data == null || key == null ? 0.0D : data.func_74769_h(key);
    }

    /**
     * Setters pass create=true so the raw persisted tag and the target store exist before the
     * write.
     */
    public static void setPersistentInt(Object playerObj, String section, String key, int value) {
        NBTTagCompound data = persistent(playerObj, section, key, true);
        if (data == null || key == null) return;
        data.func_74768_a(key, value);
    }

    public static void setPersistentLong(Object playerObj, String section, String key, long value) {
        NBTTagCompound data = persistent(playerObj, section, key, true);
        if (data == null || key == null) return;
        data.func_74772_a(key, value);
    }

    public static void setPersistentBoolean(Object playerObj, String section, String key, boolean value) {
        NBTTagCompound data = persistent(playerObj, section, key, true);
        if (data == null || key == null) return;
        data.func_74757_a(key, value);
    }

    public static void setPersistentString(Object playerObj, String section, String key, String value) {
        NBTTagCompound data = persistent(playerObj, section, key, true);
        if (data == null || key == null) return;
        data.func_74778_a(key, value == null ? "" : value);
    }

    public static void setPersistentDouble(Object playerObj, String section, String key, double value) {
        NBTTagCompound data = persistent(playerObj, section, key, true);
        if (data == null || key == null) return;
        data.func_74780_a(key, value);
    }

    /**
     * Works in three steps. First, persistent() moves any flat copy into the grouped store and the
     * key is removed there. Next it is removed from the raw persisted tag. Last, the per-key store
     * is pruned.
     */
    public static void removePersistent(Object playerObj, String section, String key) {
        EntityPlayerMP player = HexScriptEntity.playerMP(playerObj);
        if (player == null || key == null) return;
        NBTTagCompound data = persistent(playerObj, section, key, false);
        if (data != null) data.func_82580_o(key);
        NBTTagCompound persisted = HexUnifiedNBT.peekRawPlayerPersisted(player);
        if (persisted != null) persisted.func_82580_o(key);
        HexUnifiedNBT.prunePlayerKeyStore(player, key);
    }

    /**
     * A null key is passed, so a blank section falls back to "Misc". Callers get a copy of the
     * section, or an empty compound when there is no player or section, so their edits do not
     * reach the player's data.
     */
    public static NBTTagCompound getPersistentSection(Object playerObj, String section) {
        EntityPlayerMP player = HexScriptEntity.playerMP(playerObj);
        if (player == null) return new NBTTagCompound();
        String safeSection = normalizeSection(section, null);
        NBTTagCompound tag = openPersistentSection(player, safeSection, false);
        return tag == null ? new NBTTagCompound() : (NBTTagCompound) tag.func_74737_b();
    }

    /**
     * Returns null when the object yields no player; every runtime accessor treats that as "do
     * nothing".
     */
    private static NBTTagCompound runtime(Object playerObj) {
        EntityPlayerMP player = HexScriptEntity.playerMP(playerObj);
        return player == null ? null : HexUnifiedNBT.entityData(player);
    }

    /**
     * Resolves the compound that holds key: peek or ensure the raw persisted tag, choose the
     * per-key or section store, then move any flat value into it. Returns null when the player or
     * raw tag is missing, or when no store exists and nothing needed moving.
     */
    private static NBTTagCompound persistent(Object playerObj, String section, String key, boolean create) {
        EntityPlayerMP player = HexScriptEntity.playerMP(playerObj);
        if (player == null) return null;
        String safeSection = normalizeSection(section, key);
        // Returning early when the raw tag is absent means getters on a player with no persisted
        // data never create anything.
        NBTTagCompound rawPersisted = create ? HexUnifiedNBT.ensureRawPlayerPersisted(player) : HexUnifiedNBT.peekRawPlayerPersisted(player);
        if (rawPersisted == null) return null;

        NBTTagCompound grouped;
        // Master keys in the Masters section get their own store from HexUnifiedNBT rather than
        // the shared section compound.
        if ("Masters".equals(safeSection) && HexUnifiedNBT.isMasterPlayerKey(key)) {
            grouped = create ? HexUnifiedNBT.ensurePlayerKeyStore(player, key) : HexUnifiedNBT.peekPlayerKeyStore(player, key);
        } else {
            grouped = openPersistentSection(player, safeSection, create);
        }

        // A key still stored flat in the raw persisted tag is moved into its grouped store
        if (key != null && rawPersisted.func_74764_b(key)) {
            // On the read path grouped may still be null, so it is created here to give the moved
            // value somewhere to go.
            if (grouped == null) {
                grouped = "Masters".equals(safeSection) && HexUnifiedNBT.isMasterPlayerKey(key)
                        ? HexUnifiedNBT.ensurePlayerKeyStore(player, key)
                        : HexUnifiedNBT.ensurePersistentPlayerSection(player, safeSection);
            }
            // The value is copied before the flat entry is removed. If the copy throws, the
            // removal is skipped and the value stays flat, since every Throwable is swallowed.
            try {
                NBTBase old = rawPersisted.func_74781_a(key);
                if (old != null && grouped != null) grouped.func_74782_a(key, old.func_74737_b());
                rawPersisted.func_82580_o(key);
            } catch (Throwable ignored) {
            }
        }
        return grouped;
    }

    /**
     * A blank or null section yields null. Haki, Masters and CustomSkills are opened through
     * persistentSectionWithLegacy with their legacy names; every other section is simply ensured
     * or peeked.
     */
    private static NBTTagCompound openPersistentSection(EntityPlayerMP player, String section, boolean create) {
        if (player == null || section == null || section.length() == 0) return null;
        String legacy = legacyCompoundForSection(section);
        if (legacy != null) {
            return HexUnifiedNBT.persistentSectionWithLegacy(player, section, legacy, create);
        }
        return create ? HexUnifiedNBT.ensurePersistentPlayerSection(player, section) : HexUnifiedNBT.peekPersistentPlayerSection(player, section);
    }

    /**
     * Only these three sections have a legacy compound name; every other section returns null.
     */
    private static String legacyCompoundForSection(String section) {
        if ("Haki".equals(section)) return "HexHaki";
        if ("Masters".equals(section)) return "HexMasters";
        if ("CustomSkills".equals(section)) return "HexSkills";
        return null;
    }

    /**
     * The name is trimmed. A blank name falls back to the key's section and then to "Misc".
     * Aliases are matched without regard to case: "SKILLS" gives "CustomSkills", "lore" gives
     * "LorePages". An unknown name such as " Foo " is returned trimmed, with its case unchanged,
     * as "Foo".
     */
    private static String normalizeSection(String section, String key) {
        String value = section == null ? "" : section.trim();
        if (value.length() == 0) value = HexUnifiedNBT.sectionForPlayerKey(key);
        if (value == null || value.length() == 0) value = "Misc";
        if (equalsIgnoreCase(value, "orb") || equalsIgnoreCase(value, "orbs")) return "Orbs";
        if (equalsIgnoreCase(value, "sword") || equalsIgnoreCase(value, "swordskills")) return "SwordSkills";
        if (equalsIgnoreCase(value, "skill") || equalsIgnoreCase(value, "skills") || equalsIgnoreCase(value, "customskills")) return "CustomSkills";
        if (equalsIgnoreCase(value, "master") || equalsIgnoreCase(value, "masters")) return "Masters";
        if (equalsIgnoreCase(value, "haki")) return "Haki";
        if (equalsIgnoreCase(value, "hakai")) return "Hakai";
        if (equalsIgnoreCase(value, "totem") || equalsIgnoreCase(value, "totems")) return "Totems";
        if (equalsIgnoreCase(value, "socket") || equalsIgnoreCase(value, "sockets")) return "Sockets";
        if (equalsIgnoreCase(value, "lore") || equalsIgnoreCase(value, "lorepages")) return "LorePages";
        if (equalsIgnoreCase(value, "hair")) return "Hair";
        if (equalsIgnoreCase(value, "tail")) return "Tail";
        return value;
    }

    /**
     * With bucket B and sub-bucket S this gives "PlayerPersisted.HexColorText.Masters.B.S.key". A
     * null or empty sub-bucket is left out, giving "...Masters.B.key".
     */
    private static String masterPath(String section, String key) {
        String path = "PlayerPersisted.HexColorText." + safe(section) + "." + HexUnifiedNBT.masterBucketForKey(key);
        String subBucket = HexUnifiedNBT.masterSubBucketForKey(key);
        if (subBucket != null && subBucket.length() > 0) path += "." + subBucket;
        return path + "." + safe(key);
    }

    /**
     * Two nulls count as unequal here, so a null name never matches an alias.
     */
    private static boolean equalsIgnoreCase(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    /**
     * Turns null into "" so string concatenation never produces the text "null".
     */
    private static String safe(String text) {
        return text == null ? "" : text;
    }
}
