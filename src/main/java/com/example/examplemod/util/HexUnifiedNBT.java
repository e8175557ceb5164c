/*
 * Keeps a mod's NBT data under one named root compound and keeps older flat key layouts readable.
 * The item helpers build or read ROOT and its sections inside a stack's tag. They can also link a
 * top-level legacy compound so that it is the same instance as its section. For players,
 * entityData and installPersistentRouting swap in two NBTTagCompound subclasses that accept flat
 * key names. Each key is routed by sectionForPlayerKey and the Masters bucket rules into a folder
 * under the entity's ROOT or under PlayerPersisted/HexColorText, and any flat copy is moved there
 * on first read. Views are cached per player in weak maps and share the raw compound's entry map
 * through reflection, so unrouted keys and ROOT itself stay in the raw compound.
 */
package com.example.examplemod.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/**
 * Central NBT hierarchy.
 *
 * ItemStack root         : HexColorText
 *   -> Sockets, LorePages, OrbData, Selection, Hud, Runtime, ...
 * Entity root            : HexColorText
 *   -> grouped sections for non-persistent keys
 * Player persistent root : PlayerPersisted/HexColorText
 *   -> Masters, Hair, ...
 *
 * Player data is exposed through routed views so that flat key names are stored
 * in the grouped sections above.
 */
public final class HexUnifiedNBT {

    /**
     * Name of the root compound. sectionForPlayerKey excludes it by name because it begins with
     * Hex and would otherwise be routed into the Misc section beneath itself.
     */
    public static final String ROOT = "HexColorText";
    /**
     * Key of the compound that holds durable player data. findPlayerPersistedContainer looks for
     * it directly in the entity data or inside a ForgeData child.
     */
    public static final String PLAYER_PERSISTED = "PlayerPersisted";

    /**
     * Item and player sections share one namespace: sectionForPlayerKey can also return Sockets
     * and LorePages for player keys.
     */
    public static final String SECTION_SOCKETS = "Sockets";
    public static final String SECTION_LORE_PAGES = "LorePages";
    public static final String SECTION_ORB_DATA = "OrbData";
    public static final String SECTION_SELECTION = "Selection";
    public static final String SECTION_HUD = "Hud";
    public static final String SECTION_RUNTIME = "Runtime";

    /**
     * Of the player sections, isPersistentPlayerSection stores only Masters and Hair under
     * PlayerPersisted. The player data view writes the rest under the entity's own ROOT.
     */
    public static final String SECTION_HAIR = "Hair";
    public static final String SECTION_TAIL = "Tail";
    public static final String SECTION_HAKI = "Haki";
    public static final String SECTION_HAKAI = "Hakai";
    public static final String SECTION_ORBS = "Orbs";
    public static final String SECTION_SWORD_SKILLS = "SwordSkills";
    public static final String SECTION_CUSTOM_SKILLS = "CustomSkills";
    public static final String SECTION_MASTERS = "Masters";
    public static final String SECTION_TOTEMS = "Totems";
    public static final String SECTION_MISC = "Misc";

    // Buckets under PlayerPersisted/HexColorText/Masters.
    public static final String MASTER_BUCKET_RANK_TESTS = "RankTests";
    /**
     * Bucket names are excluded from isMasterPlayerKey. As a result, a compound named GodForm
     * inside Masters is treated as a folder and not as a master key, even though it starts with
     * the GodForm prefix.
     */
    public static final String MASTER_BUCKET_NOTICES = "Notices";
    public static final String MASTER_BUCKET_QUEST_COUNTERS = "QuestCounters";
    public static final String MASTER_BUCKET_GOD_FORM = "GodForm";
    public static final String MASTER_BUCKET_SUBCLASSES = "Subclasses";
    public static final String MASTER_BUCKET_LEGACY = "Legacy";

    /**
     * Top-level legacy compounds. The persisted view keeps these three flat in its raw compound,
     * where persistentSectionWithLegacy can find one, merge it into a section and delete it.
     */
    public static final String LEGACY_HEX_HAKI = "HexHaki";
    public static final String LEGACY_HEX_MASTERS = "HexMasters";
    public static final String LEGACY_HEX_SKILLS = "HexSkills";

    private HexUnifiedNBT() {
    }

    // ---------------------------------------------------------------------
    // ItemStack helpers.
    // ---------------------------------------------------------------------

    public static NBTTagCompound ensureStackTag(ItemStack stack) {
        // Creates and attaches an empty tag when the stack has none, so the returned compound is
        // the live tag held by the stack. Returns null only for a null stack.
        if (stack == null) return null;
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) {
            tag = new NBTTagCompound();
            stack.func_77982_d(tag);
        }
        return tag;
    }

    public static NBTTagCompound peekStackTag(ItemStack stack) {
        // Never creates a tag, unlike ensureStackTag.
        return stack == null ? null : stack.func_77978_p();
    }

    public static NBTTagCompound ensureItemRoot(ItemStack stack) {
        NBTTagCompound tag = ensureStackTag(stack);
        if (tag == null) return null;
        // Type 10 is the NBT compound id. A ROOT entry of any other type fails this check and is
        // replaced by an empty compound; the other ensure helpers treat sections the same way.
        if (!tag.func_150297_b(ROOT, 10)) {
            tag.func_74782_a(ROOT, new NBTTagCompound());
        }
        return tag.func_74775_l(ROOT);
    }

    public static NBTTagCompound peekItemRoot(ItemStack stack) {
        NBTTagCompound tag = peekStackTag(stack);
        // Returns null when there is no tag and also when ROOT is missing or is not a compound,
        // and it does not modify the stack.
        return tag != null && tag.func_150297_b(ROOT, 10) ? tag.func_74775_l(ROOT) : null;
    }

    public static NBTTagCompound ensureItemSection(ItemStack stack, String section) {
        // A null or empty section name returns null before the stack is touched, so a bad call
        // creates no tag or ROOT.
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = ensureItemRoot(stack);
        if (root == null) return null;
        if (!root.func_150297_b(section, 10)) {
            root.func_74782_a(section, new NBTTagCompound());
        }
        return root.func_74775_l(section);
    }

    public static NBTTagCompound peekItemSection(ItemStack stack, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = peekItemRoot(stack);
        return root != null && root.func_150297_b(section, 10) ? root.func_74775_l(section) : null;
    }

    /**
     * Links a top-level legacy compound and its section inside ROOT to the same
     * compound instance, creating it when neither exists.
     */
    public static NBTTagCompound linkLegacyItemCompound(ItemStack stack, String legacyKey, String section) {
        if (stack == null || legacyKey == null || legacyKey.length() == 0
                || section == null || section.length() == 0) return null;
        NBTTagCompound tag = ensureStackTag(stack);
        if (tag == null) return null;

        NBTTagCompound live;
        // The legacy top-level compound wins. If it exists, any different compound already under
        // ROOT/section is replaced by it below, not merged with it.
        if (tag.func_150297_b(legacyKey, 10)) {
            live = tag.func_74775_l(legacyKey);
        } else {
            // When only a grouped section exists, it is also published under the legacy key so
            // both paths reach one instance. Example: a stack holding only ROOT/Sockets gets that
            // same compound added at the top-level legacy key.
            NBTTagCompound grouped = peekItemSection(stack, section);
            if (grouped != null) {
                live = grouped;
                tag.func_74782_a(legacyKey, live);
            } else {
                // When neither exists, a fresh compound is created and linked at both locations.
                live = new NBTTagCompound();
                tag.func_74782_a(legacyKey, live);
            }
        }

        // ensureItemRoot returns the ROOT inside the same tag. After this put, ROOT/section and
        // tag/legacyKey hold the same object.
        NBTTagCompound root = ensureItemRoot(stack);
        if (root != null) root.func_74782_a(section, live);
        stack.func_77982_d(tag);
        return live;
    }

    public static NBTTagCompound peekLinkedItemCompound(ItemStack stack, String legacyKey, String section) {
        if (stack == null || legacyKey == null || legacyKey.length() == 0
                || section == null || section.length() == 0) return null;
        // Reads the stack's tag directly, so a stack with neither compound gets no tag created and
        // the method returns null.
        NBTTagCompound tag = stack.func_77978_p();
        if (tag != null && tag.func_150297_b(legacyKey, 10)) {
            NBTTagCompound live = tag.func_74775_l(legacyKey);
            // Although this is a peek, this path creates ROOT when it is missing and relinks the
            // section to the legacy compound instance.
            NBTTagCompound root = ensureItemRoot(stack);
            if (root != null) root.func_74782_a(section, live);
            return live;
        }
        NBTTagCompound grouped = peekItemSection(stack, section);
        if (grouped != null) {
            // Stores the grouped section's instance under the legacy key as well, mirroring
            // linkLegacyItemCompound.
            NBTTagCompound liveTag = ensureStackTag(stack);
            if (liveTag != null) {
                liveTag.func_74782_a(legacyKey, grouped);
                stack.func_77982_d(liveTag);
            }
            return grouped;
        }
        return null;
    }

    public static void setLinkedItemCompound(ItemStack stack, String legacyKey, String section, NBTTagCompound compound) {
        if (stack == null || legacyKey == null || legacyKey.length() == 0
                || section == null || section.length() == 0 || compound == null) return;
        NBTTagCompound tag = ensureStackTag(stack);
        if (tag == null) return;
        // The given compound replaces whatever was at both locations. The caller's instance itself
        // is stored, so later edits to it show at both.
        tag.func_74782_a(legacyKey, compound);
        NBTTagCompound root = ensureItemRoot(stack);
        if (root != null) root.func_74782_a(section, compound);
        stack.func_77982_d(tag);
    }

    public static void removeLinkedItemCompound(ItemStack stack, String legacyKey, String section) {
        if (stack == null) return;
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null) return;
        // Each location is removed independently. A null or empty legacyKey still lets the section
        // be removed, and the reverse also holds.
        if (legacyKey != null && legacyKey.length() > 0) tag.func_82580_o(legacyKey);
        NBTTagCompound root = peekItemRoot(stack);
        if (root != null && section != null && section.length() > 0) {
            root.func_82580_o(section);
            // Empty containers are removed upward. An empty ROOT is dropped, and an empty tag is
            // then cleared from the stack entirely instead of being left as an empty compound.
            if (root.func_82582_d()) tag.func_82580_o(ROOT);
        }
        if (tag.func_82582_d()) stack.func_77982_d(null);
        else stack.func_77982_d(tag);
    }

    // ---------------------------------------------------------------------
    // Entity/player persisted-data helpers.
    // ---------------------------------------------------------------------

    public static NBTTagCompound ensurePlayerPersisted(Entity entity) {
        if (entity == null) return null;
        // Finds where PlayerPersisted already lives. Failing that, and with create set, it returns
        // the entity data itself as the place to create it.
        NBTTagCompound container = findPlayerPersistedContainer(entity, true);
        if (container == null) return null;
        if (!container.func_150297_b(PLAYER_PERSISTED, 10)) {
            container.func_74782_a(PLAYER_PERSISTED, new NBTTagCompound());
        }
        NBTTagCompound persisted = container.func_74775_l(PLAYER_PERSISTED);
        // Players get the routed view, which is installed into the container in place of the raw
        // compound. Other entities get the raw compound.
        return entity instanceof EntityPlayer
                ? installPersistentRouting((EntityPlayer) entity, container, persisted)
                : persisted;
    }

    public static NBTTagCompound peekPlayerPersisted(Entity entity) {
        if (entity == null) return null;
        // Looks only for an existing container, so nothing is created when PlayerPersisted is
        // absent.
        NBTTagCompound container = findPlayerPersistedContainer(entity, false);
        if (container == null || !container.func_150297_b(PLAYER_PERSISTED, 10)) return null;
        NBTTagCompound persisted = container.func_74775_l(PLAYER_PERSISTED);
        // Even this read path installs the routed view for players, replacing the container's
        // PlayerPersisted entry with the view.
        return entity instanceof EntityPlayer
                ? installPersistentRouting((EntityPlayer) entity, container, persisted)
                : persisted;
    }

    public static NBTTagCompound ensureRawPlayerPersisted(Entity entity) {
        // Goes through the routed path and then unwraps it. Writes to the returned raw compound
        // bypass key routing and land exactly under the key given.
        NBTTagCompound persisted = ensurePlayerPersisted(entity);
        return unwrapPersistentView(persisted);
    }

    public static NBTTagCompound peekRawPlayerPersisted(Entity entity) {
        NBTTagCompound persisted = peekPlayerPersisted(entity);
        return unwrapPersistentView(persisted);
    }

    /** Installs the routed persistent view for a player. Idempotent. */
    public static NBTTagCompound installPersistentRouting(EntityPlayer player) {
        if (player == null) return null;
        // Follows the same create-if-missing steps as ensurePlayerPersisted but is typed to
        // players, so the routing step is reached whenever a container is found.
        NBTTagCompound container = findPlayerPersistedContainer(player, true);
        if (container == null) return null;
        if (!container.func_150297_b(PLAYER_PERSISTED, 10)) {
            container.func_74782_a(PLAYER_PERSISTED, new NBTTagCompound());
        }
        return installPersistentRouting(player, container, container.func_74775_l(PLAYER_PERSISTED));
    }

    public static boolean isPersistentRoutingInstalled(EntityPlayer player) {
        if (player == null) return false;
        NBTTagCompound container = findPlayerPersistedContainer(player, false);
        // True only when the stored PlayerPersisted entry is the view object itself, which the
        // private installPersistentRouting puts into the container.
        return container != null
                && container.func_150297_b(PLAYER_PERSISTED, 10)
                && container.func_74775_l(PLAYER_PERSISTED) instanceof RoutedPersistentCompound;
    }

    private static NBTTagCompound findPlayerPersistedContainer(Entity entity, boolean create) {
        if (entity == null) return null;
        // Search order: PlayerPersisted directly in the entity data first, then inside a ForgeData
        // compound child. Example: data {ForgeData:{PlayerPersisted:{...}}} returns the ForgeData
        // compound.
        NBTTagCompound data = entity.getEntityData();
        if (data == null) return null;
        if (data.func_150297_b(PLAYER_PERSISTED, 10)) return data;
        if (data.func_150297_b("ForgeData", 10)) {
            NBTTagCompound forgeData = data.func_74775_l("ForgeData");
            if (forgeData != null && forgeData.func_150297_b(PLAYER_PERSISTED, 10)) return forgeData;
        }
        // With create set and no existing PlayerPersisted anywhere, the entity data itself becomes
        // the container. A new PlayerPersisted is then made at top level, not under ForgeData.
        return create ? data : null;
    }

    private static NBTTagCompound installPersistentRouting(EntityPlayer player,
            NBTTagCompound container, NBTTagCompound persisted) {
        if (player == null || container == null || persisted == null) return persisted;
        // If the argument is already a view, it is returned unchanged, so repeated calls never
        // wrap a view in another view.
        if (persisted instanceof RoutedPersistentCompound) return persisted;

        synchronized (PLAYER_PERSISTED_VIEWS) {
            // A cached view is reused only while it still wraps the same raw and container
            // instances; a replaced data compound gets a new view. Values are WeakReferences
            // because the view holds the player, and a strongly held value would keep its own
            // WeakHashMap key reachable.
            WeakReference<RoutedPersistentCompound> ref = PLAYER_PERSISTED_VIEWS.get(player);
            RoutedPersistentCompound view = ref == null ? null : ref.get();
            if (view == null || view.raw != persisted || view.container != container) {
                view = new RoutedPersistentCompound(player, container, persisted);
                PLAYER_PERSISTED_VIEWS.put(player, new WeakReference<RoutedPersistentCompound>(view));
            }
            // Storing the view in the container means later lookups of PlayerPersisted through
            // this container return the view, which is what isPersistentRoutingInstalled checks.
            container.func_74782_a(PLAYER_PERSISTED, view);
            return view;
        }
    }

    private static NBTTagCompound unwrapPersistentView(NBTTagCompound persisted) {
        // Compounds that are not views, including null, pass through unchanged.
        return persisted instanceof RoutedPersistentCompound
                ? ((RoutedPersistentCompound) persisted).raw : persisted;
    }

    public static NBTTagCompound ensurePersistentPlayerRoot(Entity entity) {
        NBTTagCompound persisted = ensurePlayerPersisted(entity);
        if (persisted == null) return null;
        // On a player, persisted is the routed view. The view's section() excludes ROOT, so ROOT
        // is stored in the raw persisted compound and this lookup does not route back into a
        // section.
        if (!persisted.func_150297_b(ROOT, 10)) {
            persisted.func_74782_a(ROOT, new NBTTagCompound());
        }
        return persisted.func_74775_l(ROOT);
    }

    public static NBTTagCompound peekPersistentPlayerRoot(Entity entity) {
        NBTTagCompound persisted = peekPlayerPersisted(entity);
        return persisted != null && persisted.func_150297_b(ROOT, 10)
                ? persisted.func_74775_l(ROOT) : null;
    }

    public static NBTTagCompound ensurePersistentPlayerSection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = ensurePersistentPlayerRoot(entity);
        if (root == null) return null;
        // A non-compound entry under the section name is replaced by an empty compound.
        if (!root.func_150297_b(section, 10)) {
            root.func_74782_a(section, new NBTTagCompound());
        }
        return root.func_74775_l(section);
    }

    public static NBTTagCompound peekPersistentPlayerSection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = peekPersistentPlayerRoot(entity);
        return root != null && root.func_150297_b(section, 10)
                ? root.func_74775_l(section) : null;
    }

    // ---------------------------------------------------------------------
    // Entity data helpers.
    // ---------------------------------------------------------------------

    /**
     * Create/read the ROOT hierarchy directly inside an entity's data compound.
     * Durable player progression belongs in ensurePersistentPlayerSection().
     */
    public static NBTTagCompound ensureEntityRoot(Entity entity) {
        if (entity == null) return null;
        // Works on getEntityData directly and never goes through a routed view, so this ROOT sits
        // in the raw entity data that the player view also reads.
        NBTTagCompound data = entity.getEntityData();
        if (data == null) return null;
        if (!data.func_150297_b(ROOT, 10)) {
            data.func_74782_a(ROOT, new NBTTagCompound());
        }
        return data.func_74775_l(ROOT);
    }

    public static NBTTagCompound peekEntityRoot(Entity entity) {
        if (entity == null) return null;
        NBTTagCompound data = entity.getEntityData();
        return data != null && data.func_150297_b(ROOT, 10) ? data.func_74775_l(ROOT) : null;
    }

    public static NBTTagCompound ensureEntitySection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = ensureEntityRoot(entity);
        if (root == null) return null;
        if (!root.func_150297_b(section, 10)) {
            root.func_74782_a(section, new NBTTagCompound());
        }
        return root.func_74775_l(section);
    }

    public static NBTTagCompound peekEntitySection(Entity entity, String section) {
        if (section == null || section.length() == 0) return null;
        NBTTagCompound root = peekEntityRoot(entity);
        return root != null && root.func_150297_b(section, 10)
                ? root.func_74775_l(section) : null;
    }

    /**
     * Returns the data compound of an Entity. For players this is a view that
     * keeps the old flat key names for reads/writes while storing Hex keys in
     * the grouped sections. Other entities get their raw data compound.
     */
    public static NBTTagCompound entityData(Entity entity) {
        if (entity == null) return null;
        NBTTagCompound raw = entity.getEntityData();
        // Only players get a view, and only when their data compound exists. The view is cached
        // per player and rebuilt when getEntityData returns a different compound instance.
        if (entity instanceof EntityPlayer && raw != null) {
            EntityPlayer player = (EntityPlayer) entity;
            synchronized (PLAYER_DATA_VIEWS) {
                WeakReference<RoutedPlayerCompound> ref = PLAYER_DATA_VIEWS.get(player);
                RoutedPlayerCompound view = ref == null ? null : ref.get();
                if (view == null || view.raw != raw) {
                    view = new RoutedPlayerCompound(player, raw);
                    PLAYER_DATA_VIEWS.put(player, new WeakReference<RoutedPlayerCompound>(view));
                }
                return view;
            }
        }
        return raw;
    }

    /** Maps a flat Hex player key to its section, or null when it stays flat. */
    public static String sectionForPlayerKey(String key) {
        // Null and empty keys are never routed, so the views keep them in the raw compound.
        if (key == null || key.length() == 0) return null;
        // The containers themselves stay in place. Without this check, HexColorText would fall
        // through to the Misc rule because it starts with Hex.
        if (ROOT.equals(key) || PLAYER_PERSISTED.equals(key)) return null;
        // DWQ keys are never routed.
        if (key.startsWith("DWQ_") || key.startsWith("DWQ")) return null;

        // Masters is tested first, so keys starting with HexSubclass or GodPath_, or keys of the
        // form <name>GodForm, go to Masters before any later prefix rule is tried.
        if (isMasterPlayerKey(key)) return SECTION_MASTERS;

        // Checked before the HexHaki prefix, which it shares.
        if (key.startsWith("HexHakai")) return SECTION_HAKAI;

        // The sword table holds HexHakiSwordSlash and HexHakiMultiSlash, so it must run before the
        // HexHaki test below. HexHakiSwordSlashLevel lands in SwordSkills, while HexHakiLevel
        // lands in Haki.
        if (startsWithAny(key, SWORD_SKILL_PREFIXES)) return SECTION_SWORD_SKILLS;
        if (key.startsWith("HexHaki") || key.startsWith("HexWeaponHaki")) return SECTION_HAKI;

        // Orbs come before custom skills, and HexDragon alone is matched exactly. So
        // HexDragonFistCd goes to CustomSkills by prefix, while HexDragonEgg matches none of these
        // and falls through to Misc.
        if (startsWithAny(key, ORB_PREFIXES)) return SECTION_ORBS;
        if (startsWithAny(key, CUSTOM_SKILL_PREFIXES) || "HexDragon".equals(key)) {
            return SECTION_CUSTOM_SKILLS;
        }

        if (startsWithAny(key, SOCKET_PREFIXES)) return SECTION_SOCKETS;
        if (key.startsWith("HexLore")) return SECTION_LORE_PAGES;
        if (key.startsWith("HexLegacyTotem") || key.startsWith("HexTotem")) return SECTION_TOTEMS;
        if (key.startsWith("HexHair")) return SECTION_HAIR;
        if (key.startsWith("HexTail")) return SECTION_TAIL;
        // Any remaining Hex key falls into Misc. Keys without the Hex prefix stay flat and return
        // null.
        if (key.startsWith("Hex")) return SECTION_MISC;
        return null;
    }

    /** Identifies keys that belong to the Masters section. */
    public static boolean isMasterPlayerKey(String key) {
        if (key == null || key.length() == 0) return false;
        // Excludes the HexMasters legacy compound and the bucket names. Without the bucket check,
        // the GodForm bucket would match the GodForm prefix and be routed as a key.
        if (LEGACY_HEX_MASTERS.equals(key) || isMasterBucketName(key)) return false;
        // Any one prefix is enough. The last test also accepts <name>GodForm keys such as
        // ZedGodFormLevel, whose name part matches none of the prefixes here.
        return key.startsWith("HexMaster")
                || key.startsWith("HexSubclass")
                || key.startsWith("HexGodMaster")
                || key.startsWith("HexGodForm")
                || key.startsWith("GodForm")
                || key.startsWith("GodMaster")
                || key.startsWith("GodPath_")
                // Keys with a GodForm marker after a master name.
                || godFormMasterForKey(key) != null;
    }

    /**
     * Subdivides Masters by datum type. Keys with no known bucket use Legacy.
     */
    public static String masterBucketForKey(String key) {
        // A null key gets Legacy, not null, because every branch returns a bucket name and so
        // callers can always create one.
        if (key == null) return MASTER_BUCKET_LEGACY;
        if (key.startsWith("HexMasterRankTest_")) return MASTER_BUCKET_RANK_TESTS;
        if (key.startsWith("HexMasterNotice_")) return MASTER_BUCKET_NOTICES;
        if (key.startsWith("HexMasterQuestCompleteCount_")
                || key.startsWith("HexMasterQuest_")) {
            return MASTER_BUCKET_QUEST_COUNTERS;
        }
        // Subclass is tested before the GodForm rule, so HexSubclassGodForm lands in Subclasses.
        if (key.startsWith("HexSubclass")) return MASTER_BUCKET_SUBCLASSES;
        // GodForm is matched anywhere in the key and in any case, unlike the anchored test in
        // godFormMasterForKey. For example, HexMasterGodFormTier and ZedGodFormLevel both land in
        // GodForm.
        if (containsIgnoreCase(key, "GodForm")
                || key.startsWith("GodPath_")
                || key.startsWith("GodMaster")) {
            return MASTER_BUCKET_GOD_FORM;
        }
        return MASTER_BUCKET_LEGACY;
    }

    /**
     * Per-master folder inside a bucket. Returning null keeps the key directly
     * inside the bucket.
     */
    public static String masterSubBucketForKey(String key) {
        // Folders exist only for keys that have a GodForm marker after a non-generic name. Every
        // other key stays directly in its bucket.
        return godFormMasterForKey(key);
    }

    /**
     * Returns the master folder name for keys of the form
     * {@code <master>GodForm...}, or null when no specific master is named.
     * The returned value is a safe NBT compound-key component.
     */
    private static String godFormMasterForKey(String key) {
        if (key == null || key.length() == 0) return null;
        // The marker is searched case-insensitively. The indices found are then applied to the
        // original key.
        String lower = key.toLowerCase(Locale.ROOT);
        int marker = lower.indexOf("godform");
        // A missing marker, or one at index 0 as in GodFormLevel, names no master and gives null.
        if (marker <= 0) return null;

        // Do not classify unrelated substrings such as ungodformed by accepting
        // the match only when "godform" starts a key component.
        int afterMarker = marker + "godform".length();
        // A marker at the very end of the key needs no separator check. Example: ZedGodformed
        // fails because the next character 'e' is lowercase, while ZedGodForm_2 and
        // ZedGodFormLevel pass.
        if (afterMarker < key.length()) {
            char separator = key.charAt(afterMarker);
            if (separator != '_' && !Character.isUpperCase(separator)
                    && !Character.isDigit(separator)) {
                return null;
            }
        }

        // The name part is everything before the marker, with separators trimmed from both ends.
        // Zed_GodForm gives Zed, and _GodForm gives an empty name and therefore null.
        String raw = trimMasterFolderToken(key.substring(0, marker));
        if (raw.length() == 0) return null;
        String rawLower = raw.toLowerCase(Locale.ROOT);

        // Generic prefixes name no specific master.
        if (rawLower.startsWith("hexmaster")
                || rawLower.startsWith("hexgod")
                || rawLower.startsWith("godmaster")
                || rawLower.equals("god")) {
            return null;
        }
        // A few fixed names map to set folder spellings regardless of case, and two of those
        // spellings share one folder. Any other name is sanitized.
        if (rawLower.equals("rayson")) return "Rayson";
        if (rawLower.equals("dahke")) return "Dahke";
        if (rawLower.equals("teagor")) return "Teagor";
        if (rawLower.equals("sampleuser") || rawLower.equals("sampleuser2")) return "Sampleuser2";

        // Other names get a sanitized folder name.
        return sanitizeMasterFolder(raw);
    }

    private static String trimMasterFolderToken(String value) {
        if (value == null) return "";
        // Trims separators (underscore, dash, dot, whitespace) from both ends only and keeps inner
        // ones. Example: "_-Zed. " gives "Zed". Null gives an empty string.
        int start = 0;
        int end = value.length();
        while (start < end && isMasterFolderSeparator(value.charAt(start))) start++;
        while (end > start && isMasterFolderSeparator(value.charAt(end - 1))) end--;
        return value.substring(start, end);
    }

    private static boolean isMasterFolderSeparator(char c) {
        return c == '_' || c == '-' || c == '.' || Character.isWhitespace(c);
    }

    private static String sanitizeMasterFolder(String value) {
        String trimmed = trimMasterFolderToken(value);
        // Letters and digits are kept, each run of other characters becomes a single underscore,
        // and trailing underscores are removed. Example: "My Name!" gives My_Name. A name with no
        // letters or digits gives null.
        StringBuilder out = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                out.append(c);
            } else if (out.length() > 0 && out.charAt(out.length() - 1) != '_') {
                out.append('_');
            }
        }
        while (out.length() > 0 && out.charAt(out.length() - 1) == '_') {
            out.setLength(out.length() - 1);
        }
        return out.length() == 0 ? null : out.toString();
    }

    private static boolean containsIgnoreCase(String value, String needle) {
        if (value == null || needle == null) return false;
        return value.toLowerCase(Locale.ROOT)
                .indexOf(needle.toLowerCase(Locale.ROOT)) >= 0;
    }

    public static boolean isMasterBucketName(String key) {
        // Exact, case-sensitive comparison against the six bucket names.
        return MASTER_BUCKET_RANK_TESTS.equals(key)
                || MASTER_BUCKET_NOTICES.equals(key)
                || MASTER_BUCKET_QUEST_COUNTERS.equals(key)
                || MASTER_BUCKET_GOD_FORM.equals(key)
                || MASTER_BUCKET_SUBCLASSES.equals(key)
                || MASTER_BUCKET_LEGACY.equals(key);
    }

    /** Returns the most specific folder compound, e.g. Masters/GodForm/Rayson. */
    public static NBTTagCompound ensurePlayerKeyStore(EntityPlayer player, String key) {
        // Masters keys resolve to Masters/<bucket> or Masters/<bucket>/<master> under
        // PlayerPersisted/HexColorText; other sections go to their persistent or entity section.
        // Example: ZedGodFormLevel resolves to Masters/GodForm/Zed.
        String section = sectionForPlayerKey(key);
        if (player == null || section == null) return null;
        if (SECTION_MASTERS.equals(section)) {
            NBTTagCompound masters = ensurePersistentPlayerSection(player, SECTION_MASTERS);
            if (masters == null) return null;
            String bucket = masterBucketForKey(key);
            if (!masters.func_150297_b(bucket, 10)) {
                masters.func_74782_a(bucket, new NBTTagCompound());
            }
            NBTTagCompound bucketTag = masters.func_74775_l(bucket);
            String subBucket = masterSubBucketForKey(key);
            // With no sub-folder, the bucket compound itself is the store.
            if (subBucket == null || subBucket.length() <= 0) return bucketTag;
            if (!bucketTag.func_150297_b(subBucket, 10)) {
                bucketTag.func_74782_a(subBucket, new NBTTagCompound());
            }
            return bucketTag.func_74775_l(subBucket);
        }
        // For sections other than Masters, Hair goes under PlayerPersisted and every other section
        // goes under the entity's ROOT.
        return isPersistentPlayerSection(section)
                ? ensurePersistentPlayerSection(player, section)
                : ensureEntitySection(player, section);
    }

    public static NBTTagCompound peekPlayerKeyStore(EntityPlayer player, String key) {
        String section = sectionForPlayerKey(key);
        if (player == null || section == null) return null;
        // Follows the same path as ensurePlayerKeyStore but creates nothing. A missing section,
        // bucket or folder gives null.
        if (SECTION_MASTERS.equals(section)) {
            NBTTagCompound masters = peekPersistentPlayerSection(player, SECTION_MASTERS);
            if (masters == null) return null;
            String bucket = masterBucketForKey(key);
            if (!masters.func_150297_b(bucket, 10)) return null;
            NBTTagCompound bucketTag = masters.func_74775_l(bucket);
            String subBucket = masterSubBucketForKey(key);
            if (subBucket == null || subBucket.length() <= 0) return bucketTag;
            return bucketTag.func_150297_b(subBucket, 10)
                    ? bucketTag.func_74775_l(subBucket) : null;
        }
        return isPersistentPlayerSection(section)
                ? peekPersistentPlayerSection(player, section)
                : peekEntitySection(player, section);
    }

    /** Removes empty folder containers after a moved legacy key is cleared. */
    public static void prunePlayerKeyStore(EntityPlayer player, String key) {
        if (player == null || key == null) return;
        String section = sectionForPlayerKey(key);
        if (section == null) return;
        if (SECTION_MASTERS.equals(section)) {
            NBTTagCompound masters = peekPersistentPlayerSection(player, SECTION_MASTERS);
            if (masters == null) return;
            String bucket = masterBucketForKey(key);
            if (masters.func_150297_b(bucket, 10)) {
                NBTTagCompound bucketTag = masters.func_74775_l(bucket);
                String subBucket = masterSubBucketForKey(key);
                // Prunes innermost first: an empty master folder, then its bucket if it is now
                // empty, then the Masters section and ROOT through pruneEmptyPersistentSection.
                // This lets emptiness propagate upward in one call.
                if (subBucket != null && subBucket.length() > 0
                        && bucketTag.func_150297_b(subBucket, 10)
                        && bucketTag.func_74775_l(subBucket).func_82582_d()) {
                    bucketTag.func_82580_o(subBucket);
                }
                if (bucketTag.func_82582_d()) masters.func_82580_o(bucket);
            }
            pruneEmptyPersistentSection(player, SECTION_MASTERS);
        } else if (isPersistentPlayerSection(section)) {
            pruneEmptyPersistentSection(player, section);
        } else {
            pruneEmptyEntitySection(player, section);
        }
    }

    /** Keys that stay flat in the persisted compound. */
    private static boolean isPersistentFlatCompatibilityKey(String key) {
        // These two Haki keys would route to the Haki section by prefix. The persisted view keeps
        // them as flat entries of its raw compound instead.
        return "HexWeaponHakiLevel".equals(key) || "HexHakiLevel".equals(key);
    }

    /** Legacy grouped compounds that stay at the persisted root. */
    private static boolean isLegacyRootCompoundKey(String key) {
        // Excluded from routing in the persisted view, so the old compounds stay at the
        // PlayerPersisted root where persistentSectionWithLegacy can find them.
        return LEGACY_HEX_HAKI.equals(key)
                || LEGACY_HEX_MASTERS.equals(key)
                || LEGACY_HEX_SKILLS.equals(key);
    }

    private static boolean startsWithAny(String key, String[] prefixes) {
        // Null entries in a table are skipped, and the first matching prefix ends the scan.
        if (key == null || prefixes == null) return false;
        for (int i = 0; i < prefixes.length; i++) {
            String prefix = prefixes[i];
            if (prefix != null && key.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Reads and migrates the given historical key into a persisted player section.
     * The returned compound is always the canonical destination when a section exists.
     */
    public static NBTTagCompound persistentSectionWithLegacy(Entity entity, String section,
            String legacyKey, boolean create) {
        if (entity == null || section == null || section.length() == 0) return null;
        // On players, persisted is the routed view. The three legacy compound names are kept flat
        // there, so for them the hasKey test below looks at the raw compound.
        NBTTagCompound persisted = create ? ensurePlayerPersisted(entity) : peekPlayerPersisted(entity);
        if (persisted == null) return null;
        NBTTagCompound grouped = peekPersistentPlayerSection(entity, section);
        boolean hasLegacy = legacyKey != null && legacyKey.length() > 0
                && persisted.func_150297_b(legacyKey, 10);
        // A section is created when the caller asks for one or when there is legacy data to move
        // into it. Otherwise, a missing section with no legacy data returns null.
        if (grouped == null && (create || hasLegacy)) {
            grouped = ensurePersistentPlayerSection(entity, section);
        }
        if (hasLegacy) {
            NBTTagCompound legacy = persisted.func_74775_l(legacyKey);
            if (grouped == null) grouped = ensurePersistentPlayerSection(entity, section);
            // With overwrite=true, legacy values win over grouped ones on conflict, and nested
            // compounds are merged recursively. The legacy key is then deleted, so a later call
            // finds nothing to migrate.
            mergeCompounds(grouped, legacy, true);
            persisted.func_82580_o(legacyKey);
        }
        return grouped;
    }

    /**
     * Recursively copies source into destination. overwrite=true makes source
     * authoritative for conflicting scalars/lists while still recursively
     * merging compounds. Returns the number of copied values.
     */
    public static int mergeCompounds(NBTTagCompound destination, NBTTagCompound source,
            boolean overwrite) {
        if (destination == null || source == null) return 0;
        int changed = 0;
        java.util.Set<?> keys;
        try {
            // Iterates a snapshot of source's keys, so writes into destination during the loop
            // cannot disturb the iteration even if both share storage. A failure while reading the
            // key set merges nothing and returns 0.
            keys = new java.util.HashSet<Object>(source.func_150296_c());
        } catch (Throwable ignored) {
            return 0;
        }
        java.util.Iterator<?> it = keys.iterator();
        while (it.hasNext()) {
            Object rawKey = it.next();
            if (!(rawKey instanceof String)) continue;
            String key = (String) rawKey;
            try {
                NBTBase incoming = source.func_74781_a(key);
                if (incoming == null) continue;
                // When both sides are compounds, they are merged recursively and the nested count
                // is added. Example with overwrite=false: destination {A:{x:1},B:5} and source
                // {A:{y:2},B:6,C:7} copy A.y and C and return 2, while B keeps 5.
                if (destination.func_150297_b(key, 10)
                        && incoming.func_74732_a() == 10) {
                    changed += mergeCompounds(
                            destination.func_74775_l(key), (NBTTagCompound) incoming, overwrite);
                } else if (overwrite || !destination.func_74764_b(key)) {
                    // The incoming value is copied, so later edits to source do not reach
                    // destination. A whole compound replacing a non-compound counts as one value.
                    destination.func_74782_a(key, incoming.func_74737_b());
                    changed++;
                }
            } catch (Throwable ignored) {
            }
        }
        return changed;
    }

    /** Counts the keys stored under the entity's ROOT, one level into each section. */
    public static int countOrganizedEntityKeys(Entity entity) {
        // Each compound child of ROOT adds its own key count, one level deep, and a non-compound
        // child counts as one. Example: ROOT {Orbs:{a,b}, Misc:{c}, x:1} gives 4. An error stops
        // counting and returns the count so far.
        NBTTagCompound root = peekEntityRoot(entity);
        if (root == null) return 0;
        int count = 0;
        try {
            java.util.Set<?> sections = root.func_150296_c();
            java.util.Iterator<?> it = sections.iterator();
            while (it.hasNext()) {
                Object raw = it.next();
                if (!(raw instanceof String)) continue;
                String section = (String) raw;
                if (root.func_150297_b(section, 10)) {
                    count += root.func_74775_l(section).func_150296_c().size();
                } else {
                    count++;
                }
            }
        } catch (Throwable ignored) {
        }
        return count;
    }

    /**
     * Sections stored under PlayerPersisted. Every other section lives in the
     * entity's own ROOT.
     */
    public static boolean isPersistentPlayerSection(String section) {
        // Decides storage for both views and the key-store helpers. Changing this list changes
        // where keys are looked up; data already stored in the old location is not moved by this
        // code.
        return SECTION_MASTERS.equals(section) || SECTION_HAIR.equals(section);
    }

    private static NBTTagCompound peekRoutedSection(EntityPlayer player, String section) {
        // Chooses persistent or entity storage by section, as ensurePlayerKeyStore does for
        // non-Masters sections, but without the Masters bucket nesting.
        return isPersistentPlayerSection(section)
                ? peekPersistentPlayerSection(player, section)
                : peekEntitySection(player, section);
    }

    private static NBTTagCompound ensureRoutedSection(EntityPlayer player, String section) {
        return isPersistentPlayerSection(section)
                ? ensurePersistentPlayerSection(player, section)
                : ensureEntitySection(player, section);
    }

    /**
     * Routed player compound. Persistent sections are stored below
     * PlayerPersisted, other sections below ROOT, and keys without a section
     * remain untouched in the raw player tag.
     */
    private static final class RoutedPlayerCompound extends NBTTagCompound {
        private final EntityPlayer player;
        /**
         * The player's actual entity data compound. Unrouted keys and ROOT are read and written
         * here.
         */
        private final NBTTagCompound raw;

        RoutedPlayerCompound(EntityPlayer player, NBTTagCompound raw) {
            this.player = player;
            this.raw = raw;
            // Shares raw's entry map, so inherited NBTTagCompound methods that are not overridden
            // here act on raw's entries.
            linkCompoundBackingMap(this, raw);
        }

        private String section(String key) {
            return sectionForPlayerKey(key);
        }

        private NBTTagCompound readStore(String key) {
            String section = section(key);
            if (section == null) return raw;
            // Lazy migration: a flat copy in raw is moved into its grouped folder, which is
            // created if needed, and then deleted from raw. A read can therefore change stored
            // data.
            NBTTagCompound grouped = peekPlayerKeyStore(player, key);
            if (raw.func_74764_b(key)) {
                if (grouped == null) grouped = ensurePlayerKeyStore(player, key);
                try {
                    NBTBase legacy = raw.func_74781_a(key);
                    if (legacy != null) grouped.func_74782_a(key, legacy.func_74737_b());
                    raw.func_82580_o(key);
                } catch (Throwable ignored) {
                }
            }
            // For Masters and Hair, a flat copy in the raw PlayerPersisted is migrated too. This
            // runs after the move from raw, so if both copies exist, the persisted value ends up
            // in the folder.
            if (isPersistentPlayerSection(section)) {
                NBTTagCompound persisted = peekRawPlayerPersisted(player);
                if (persisted != null && persisted.func_74764_b(key)) {
                    if (grouped == null) grouped = ensurePlayerKeyStore(player, key);
                    try {
                        NBTBase legacy = persisted.func_74781_a(key);
                        if (legacy != null) grouped.func_74782_a(key, legacy.func_74737_b());
                        persisted.func_82580_o(key);
                    } catch (Throwable ignored) {
                    }
                }
            }
            // Null when nothing is stored and no folder exists; the getters then return their
            // defaults.
            return grouped;
        }

        private NBTTagCompound writeStore(String key) {
            String section = section(key);
            if (section == null) return raw;
            // The folder is created before the flat copies are removed. Removing them matters
            // because a later readStore would otherwise migrate a stale flat value over the new
            // one.
            NBTTagCompound grouped = ensurePlayerKeyStore(player, key);
            try {
                // A structured write supersedes every known historical location.
                raw.func_82580_o(key);
                if (isPersistentPlayerSection(section)) {
                    NBTTagCompound persisted = peekRawPlayerPersisted(player);
                    if (persisted != null) persisted.func_82580_o(key);
                }
            } catch (Throwable ignored) {
            }
            return grouped;
        }

        private NBTTagCompound peekStore(String key) {
            String section = section(key);
            if (section == null) return raw;
            // Migrates only when a flat copy exists. Otherwise it peeks without creating folders,
            // so hasKey on a missing key leaves the data unchanged.
            if (raw.func_74764_b(key)) return readStore(key);
            if (isPersistentPlayerSection(section)) {
                NBTTagCompound persisted = peekRawPlayerPersisted(player);
                if (persisted != null && persisted.func_74764_b(key)) return readStore(key);
            }
            return peekPlayerKeyStore(player, key);
        }

        /**
         * Every setter follows one pattern: writeStore picks raw or the grouped folder and clears
         * older flat copies, then the value is set there. A null store drops the write.
         */
        @Override public void func_74782_a(String key, NBTBase value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74782_a(key, value);
        }
        @Override public void func_74774_a(String key, byte value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74774_a(key, value);
        }
        @Override public void func_74777_a(String key, short value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74777_a(key, value);
        }
        @Override public void func_74768_a(String key, int value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74768_a(key, value);
        }
        @Override public void func_74772_a(String key, long value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74772_a(key, value);
        }
        @Override public void func_74776_a(String key, float value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74776_a(key, value);
        }
        @Override public void func_74780_a(String key, double value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74780_a(key, value);
        }
        @Override public void func_74778_a(String key, String value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74778_a(key, value);
        }
        @Override public void func_74773_a(String key, byte[] value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74773_a(key, value);
        }
        @Override public void func_74783_a(String key, int[] value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74783_a(key, value);
        }
        @Override public void func_74757_a(String key, boolean value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74757_a(key, value);
        }

        @Override public NBTBase func_74781_a(String key) {
            // Getters go through readStore, so reading a routed key migrates any flat copy first.
            NBTTagCompound store = readStore(key);
            return store == null ? null : store.func_74781_a(key);
        }
        /**
         * hasKey and typed hasKey use peekStore, which creates no folders when the key is absent.
         */
        @Override public boolean func_74764_b(String key) {
            NBTTagCompound store = peekStore(key);
            return store != null && store.func_74764_b(key);
        }
        @Override public boolean func_150297_b(String key, int type) {
            NBTTagCompound store = peekStore(key);
            return store != null && store.func_150297_b(key, type);
        }
        /**
         * When there is no store, the typed getters return 0, false, "", empty arrays, or a new
         * empty compound or list.
         */
        @Override public byte func_74771_c(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? (byte) 0 : store.func_74771_c(key);
        }
        @Override public short func_74765_d(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? (short) 0 : store.func_74765_d(key);
        }
        @Override public int func_74762_e(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? 0 : store.func_74762_e(key);
        }
        @Override public long func_74763_f(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? 0L : store.func_74763_f(key);
        }
        @Override public float func_74760_g(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? 0.0F : store.func_74760_g(key);
        }
        @Override public double func_74769_h(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? 0.0D : store.func_74769_h(key);
        }
        @Override public String func_74779_i(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? "" : store.func_74779_i(key);
        }
        @Override public byte[] func_74770_j(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? new byte[0] : store.func_74770_j(key);
        }
        @Override public int[] func_74759_k(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? new int[0] : store.func_74759_k(key);
        }
        @Override public NBTTagCompound func_74775_l(String key) {
            NBTTagCompound store = readStore(key);
            // The empty compound returned for a missing store is detached, so writes into it are
            // not saved anywhere.
            return store == null ? new NBTTagCompound() : store.func_74775_l(key);
        }
        @Override public NBTTagList func_150295_c(String key, int type) {
            NBTTagCompound store = readStore(key);
            return store == null ? new NBTTagList() : store.func_150295_c(key, type);
        }
        @Override public boolean func_74767_n(String key) {
            NBTTagCompound store = readStore(key);
            return store != null && store.func_74767_n(key);
        }

        @Override public void func_82580_o(String key) {
            // Removal clears every location a routed key may be in: raw, the raw PlayerPersisted
            // for Masters and Hair, and the grouped folder. It then prunes folders left empty.
            String section = section(key);
            if (section == null) {
                raw.func_82580_o(key);
                return;
            }
            raw.func_82580_o(key);
            if (isPersistentPlayerSection(section)) {
                NBTTagCompound persisted = peekRawPlayerPersisted(player);
                if (persisted != null) persisted.func_82580_o(key);
            }
            NBTTagCompound grouped = peekPlayerKeyStore(player, key);
            if (grouped != null) {
                grouped.func_82580_o(key);
                prunePlayerKeyStore(player, key);
            }
        }

        @Override public boolean func_82582_d() {
            // Emptiness is judged on the merged key set, so a player with only grouped data does
            // not count as empty.
            return func_150296_c().isEmpty();
        }

        @Override public java.util.Set func_150296_c() {
            // A new HashSet is built on each call from four parts: raw keys without ROOT, keys of
            // each compound section under the entity ROOT, Masters keys with bucket and folder
            // levels flattened away, and Hair keys. Edits to the set do not change the data.
            HashSet<Object> all = new HashSet<Object>();
            try {
                all.addAll(raw.func_150296_c());
                // ROOT is hidden because its contents are listed below by flat name.
                all.remove(ROOT);
            } catch (Throwable ignored) {
            }
            NBTTagCompound groupedRoot = peekEntityRoot(player);
            if (groupedRoot != null) {
                try {
                    java.util.Set<?> sections = groupedRoot.func_150296_c();
                    java.util.Iterator<?> it = sections.iterator();
                    while (it.hasNext()) {
                        Object rawSection = it.next();
                        if (!(rawSection instanceof String)) continue;
                        String section = (String) rawSection;
                        if (groupedRoot.func_150297_b(section, 10)) {
                            all.addAll(groupedRoot.func_74775_l(section).func_150296_c());
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            NBTTagCompound persistentMasters = peekPersistentPlayerSection(player, SECTION_MASTERS);
            // Only Masters and Hair are read from PlayerPersisted, matching
            // isPersistentPlayerSection.
            addMasterLegacyKeys(all, persistentMasters);
            NBTTagCompound persistentHair = peekPersistentPlayerSection(player, SECTION_HAIR);
            if (persistentHair != null) all.addAll(persistentHair.func_150296_c());
            return all;
        }

        // Copies are flattened: every visible key is copied under its flat name.
        @Override public NBTBase func_74737_b() {
            NBTTagCompound flattened = new NBTTagCompound();
            try {
                java.util.Set<?> keys = func_150296_c();
                java.util.Iterator<?> it = keys.iterator();
                while (it.hasNext()) {
                    Object rawKey = it.next();
                    if (!(rawKey instanceof String)) continue;
                    String key = (String) rawKey;
                    // Each value is read through the view, so copying also migrates any flat
                    // copies. The result uses flat names with no ROOT nesting.
                    NBTBase tag = func_74781_a(key);
                    if (tag != null) flattened.func_74782_a(key, tag.func_74737_b());
                }
            } catch (Throwable ignored) {
            }
            return flattened;
        }
    }

    private static void addMasterLegacyKeys(java.util.Set out, NBTTagCompound mastersRoot) {
        // At the top level of Masters, bucket compounds are descended into. Other entries are
        // listed only when they are master keys, so stray entries at this level stay hidden.
        if (out == null || mastersRoot == null) return;
        try {
            java.util.Set<?> keys = mastersRoot.func_150296_c();
            java.util.Iterator<?> it = keys.iterator();
            while (it.hasNext()) {
                Object rawKey = it.next();
                if (!(rawKey instanceof String)) continue;
                String key = (String) rawKey;
                if (isMasterBucketName(key) && mastersRoot.func_150297_b(key, 10)) {
                    addNestedMasterLegacyKeys(out, mastersRoot.func_74775_l(key));
                } else if (isMasterPlayerKey(key)) {
                    out.add(key);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void addNestedMasterLegacyKeys(java.util.Set out, NBTTagCompound tag) {
        if (out == null || tag == null) return;
        try {
            java.util.Set<?> keys = tag.func_150296_c();
            java.util.Iterator<?> it = keys.iterator();
            while (it.hasNext()) {
                Object rawKey = it.next();
                if (!(rawKey instanceof String)) continue;
                String key = (String) rawKey;
                // A compound whose name is not a master key is treated as a folder and descended
                // into. Anything else is listed, including compound values under master-key names.
                // Example: GodForm/Zed/ZedGodFormLevel lists ZedGodFormLevel.
                if (tag.func_150297_b(key, 10) && !isMasterPlayerKey(key)) {
                    addNestedMasterLegacyKeys(out, tag.func_74775_l(key));
                } else {
                    out.add(key);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void addOrganizedLegacyKeys(java.util.Set out, EntityPlayer player) {
        // Gathers keys for the persisted view: each compound section under the entity ROOT, then
        // each compound section under PlayerPersisted/HexColorText, with Masters flattened as in
        // the player view.
        if (out == null || player == null) return;
        NBTTagCompound entityRoot = peekEntityRoot(player);
        if (entityRoot != null) {
            try {
                java.util.Set<?> sections = entityRoot.func_150296_c();
                java.util.Iterator<?> it = sections.iterator();
                while (it.hasNext()) {
                    Object rawSection = it.next();
                    if (!(rawSection instanceof String)) continue;
                    String section = (String) rawSection;
                    if (entityRoot.func_150297_b(section, 10)) {
                        out.addAll(entityRoot.func_74775_l(section).func_150296_c());
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        NBTTagCompound persistentRoot = peekPersistentPlayerRoot(player);
        if (persistentRoot == null) return;
        try {
            java.util.Set<?> sections = persistentRoot.func_150296_c();
            java.util.Iterator<?> it = sections.iterator();
            while (it.hasNext()) {
                Object rawSection = it.next();
                if (!(rawSection instanceof String)) continue;
                String section = (String) rawSection;
                if (!persistentRoot.func_150297_b(section, 10)) continue;
                NBTTagCompound sectionTag = persistentRoot.func_74775_l(section);
                if (SECTION_MASTERS.equals(section)) {
                    addMasterLegacyKeys(out, sectionTag);
                } else {
                    out.addAll(sectionTag.func_150296_c());
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Routed view of a player's PlayerPersisted compound. Its keyset also lists
     * the keys stored in the grouped sections.
     */
    private static final class RoutedPersistentCompound extends NBTTagCompound {
        private final EntityPlayer player;
        /**
         * The compound that holds PlayerPersisted; installPersistentRouting replaces raw with this
         * view there and compares it to detect a stale cached view.
         */
        private final NBTTagCompound container;
        /**
         * The real PlayerPersisted compound. Unrouted keys, ROOT and the legacy compounds live
         * here.
         */
        private final NBTTagCompound raw;

        RoutedPersistentCompound(EntityPlayer player, NBTTagCompound container, NBTTagCompound raw) {
            this.player = player;
            this.container = container;
            this.raw = raw;
            // Shares raw's entry map, so inherited methods that are not overridden act on raw's
            // entries while this view sits in the container.
            linkCompoundBackingMap(this, raw);
        }

        private String section(String key) {
            // ROOT, the container key, the two Haki level keys and the three legacy compounds stay
            // flat. All other keys follow the player routing rules.
            if (key == null || ROOT.equals(key) || PLAYER_PERSISTED.equals(key)
                    || isPersistentFlatCompatibilityKey(key)
                    || isLegacyRootCompoundKey(key)) return null;
            return sectionForPlayerKey(key);
        }

        /** Keys of every section stay below PlayerPersisted/HexColorText, so they survive respawn. */
        private NBTTagCompound keyStore(String key, boolean create) {
            String section = section(key);
            // Masters and Hair use the full key-store path, with buckets for Masters. Other
            // sections go to PlayerPersisted/HexColorText/<section>, not the entity ROOT the
            // player view uses, so the same key written through entityData and through this view
            // lands in different folders.
            if (isPersistentPlayerSection(section)) {
                return create ? ensurePlayerKeyStore(player, key) : peekPlayerKeyStore(player, key);
            }
            return create ? ensurePersistentPlayerSection(player, section) : peekPersistentPlayerSection(player, section);
        }

        private NBTTagCompound readStore(String key) {
            String section = section(key);
            if (section == null) return raw;
            NBTTagCompound grouped = keyStore(key, false);
            // Only the raw persisted compound is checked for a flat copy, which is moved into the
            // folder and then deleted.
            if (raw.func_74764_b(key)) {
                if (grouped == null) grouped = keyStore(key, true);
                try {
                    NBTBase legacy = raw.func_74781_a(key);
                    if (legacy != null && grouped != null) grouped.func_74782_a(key, legacy.func_74737_b());
                    raw.func_82580_o(key);
                } catch (Throwable ignored) {
                }
            }
            return grouped;
        }

        private NBTTagCompound writeStore(String key) {
            String section = section(key);
            if (section == null) return raw;
            // Creates the folder, then removes the raw flat copy so that a later read cannot
            // migrate a stale value over the new one.
            NBTTagCompound grouped = keyStore(key, true);
            try {
                raw.func_82580_o(key);
            } catch (Throwable ignored) {
            }
            return grouped;
        }

        private NBTTagCompound peekStore(String key) {
            String section = section(key);
            if (section == null) return raw;
            // Migrates only when a flat copy exists. Otherwise it looks up the folder without
            // creating it.
            if (raw.func_74764_b(key)) return readStore(key);
            return keyStore(key, false);
        }

        /**
         * Setters use writeStore and getters use readStore, the same pattern as the player view.
         */
        @Override public void func_74782_a(String key, NBTBase value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74782_a(key, value);
        }
        @Override public void func_74774_a(String key, byte value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74774_a(key, value);
        }
        @Override public void func_74777_a(String key, short value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74777_a(key, value);
        }
        @Override public void func_74768_a(String key, int value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74768_a(key, value);
        }
        @Override public void func_74772_a(String key, long value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74772_a(key, value);
        }
        @Override public void func_74776_a(String key, float value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74776_a(key, value);
        }
        @Override public void func_74780_a(String key, double value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74780_a(key, value);
        }
        @Override public void func_74778_a(String key, String value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74778_a(key, value);
        }
        @Override public void func_74773_a(String key, byte[] value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74773_a(key, value);
        }
        @Override public void func_74783_a(String key, int[] value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74783_a(key, value);
        }
        @Override public void func_74757_a(String key, boolean value) {
            NBTTagCompound store = writeStore(key);
            if (store != null) store.func_74757_a(key, value);
        }

        @Override public NBTBase func_74781_a(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? null : store.func_74781_a(key);
        }
        @Override public boolean func_74764_b(String key) {
            NBTTagCompound store = peekStore(key);
            return store != null && store.func_74764_b(key);
        }
        @Override public boolean func_150297_b(String key, int type) {
            NBTTagCompound store = peekStore(key);
            return store != null && store.func_150297_b(key, type);
        }
        @Override public byte func_74771_c(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? (byte) 0 : store.func_74771_c(key);
        }
        @Override public short func_74765_d(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? (short) 0 : store.func_74765_d(key);
        }
        @Override public int func_74762_e(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? 0 : store.func_74762_e(key);
        }
        @Override public long func_74763_f(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? 0L : store.func_74763_f(key);
        }
        @Override public float func_74760_g(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? 0.0F : store.func_74760_g(key);
        }
        @Override public double func_74769_h(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? 0.0D : store.func_74769_h(key);
        }
        @Override public String func_74779_i(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? "" : store.func_74779_i(key);
        }
        @Override public byte[] func_74770_j(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? new byte[0] : store.func_74770_j(key);
        }
        @Override public int[] func_74759_k(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? new int[0] : store.func_74759_k(key);
        }
        @Override public NBTTagCompound func_74775_l(String key) {
            NBTTagCompound store = readStore(key);
            return store == null ? new NBTTagCompound() : store.func_74775_l(key);
        }
        @Override public NBTTagList func_150295_c(String key, int type) {
            NBTTagCompound store = readStore(key);
            return store == null ? new NBTTagList() : store.func_150295_c(key, type);
        }
        @Override public boolean func_74767_n(String key) {
            NBTTagCompound store = readStore(key);
            return store != null && store.func_74767_n(key);
        }

        @Override public void func_82580_o(String key) {
            String section = section(key);
            if (section == null) {
                raw.func_82580_o(key);
                return;
            }
            raw.func_82580_o(key);
            NBTTagCompound grouped = keyStore(key, false);
            if (grouped != null) grouped.func_82580_o(key);
            // prunePlayerKeyStore is called even when no folder was found; it does nothing on
            // missing compounds.
            prunePlayerKeyStore(player, key);
        }

        @Override public boolean func_82582_d() {
            return func_150296_c().isEmpty();
        }

        @Override public java.util.Set func_150296_c() {
            HashSet<Object> all = new HashSet<Object>();
            try {
                all.addAll(raw.func_150296_c());
                // ROOT is hidden, and its section keys are added by flat name through
                // addOrganizedLegacyKeys, which also lists keys from the entity ROOT.
                all.remove(ROOT);
            } catch (Throwable ignored) {
            }
            addOrganizedLegacyKeys(all, player);
            return all;
        }

        // Copies return the raw persisted data, not the flattened view.
        @Override public NBTBase func_74737_b() {
            // The copy keeps ROOT and its nested sections as stored, unlike the player view's
            // flattened copy.
            return raw.func_74737_b();
        }
    }

    /**
     * Makes the view share raw's backing map, so code that reads the map
     * directly sees the same entries. The field is found by type because its
     * name differs between environments.
     */
    private static void linkCompoundBackingMap(NBTTagCompound view, NBTTagCompound raw) {
        // Does nothing for nulls or when view is raw. If the map field cannot be found or set, the
        // view keeps its own separate map.
        if (view == null || raw == null || view == raw) return;
        try {
            Field field = resolveCompoundMapField();
            if (field != null) field.set(view, field.get(raw));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Cached map field, found once by resolveCompoundMapField; null when none was found.
     */
    private static volatile Field COMPOUND_MAP_FIELD;
    /**
     * Set after the first search even when the search failed, so the reflective search runs at
     * most once.
     */
    private static volatile boolean COMPOUND_MAP_FIELD_RESOLVED;
    /**
     * Per-player view caches. Each is guarded by synchronizing on the map itself.
     */
    private static final Map<EntityPlayer, WeakReference<RoutedPlayerCompound>> PLAYER_DATA_VIEWS =
            new WeakHashMap<EntityPlayer, WeakReference<RoutedPlayerCompound>>();
    private static final Map<EntityPlayer, WeakReference<RoutedPersistentCompound>> PLAYER_PERSISTED_VIEWS =
            new WeakHashMap<EntityPlayer, WeakReference<RoutedPersistentCompound>>();

    private static Field resolveCompoundMapField() {
        // Double-checked locking: the volatile flag lets later calls return without taking the
        // lock.
        if (COMPOUND_MAP_FIELD_RESOLVED) return COMPOUND_MAP_FIELD;
        synchronized (HexUnifiedNBT.class) {
            if (COMPOUND_MAP_FIELD_RESOLVED) return COMPOUND_MAP_FIELD;
            try {
                Field[] fields = NBTTagCompound.class.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    // Takes the first non-static Map-typed field declared by NBTTagCompound.
                    // setAccessible lets it be read and written regardless of its access modifier.
                    if (field == null || Modifier.isStatic(field.getModifiers())) continue;
                    if (Map.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        COMPOUND_MAP_FIELD = field;
                        break;
                    }
                }
            } catch (Throwable ignored) {
                COMPOUND_MAP_FIELD = null;
            }
            COMPOUND_MAP_FIELD_RESOLVED = true;
            return COMPOUND_MAP_FIELD;
        }
    }

    private static void pruneEmptyPersistentSection(Entity entity, String section) {
        // Uses the peek path, so nothing is created. The section is dropped when it is empty, and
        // then ROOT is dropped when it has no sections left.
        NBTTagCompound root = peekPersistentPlayerRoot(entity);
        if (root == null || section == null) return;
        try {
            NBTTagCompound grouped = root.func_74775_l(section);
            if (grouped.func_82582_d()) root.func_82580_o(section);
            if (root.func_82582_d()) {
                // On a player, persisted is the routed view. Removing ROOT reaches its raw
                // compound because ROOT is never routed.
                NBTTagCompound persisted = peekPlayerPersisted(entity);
                if (persisted != null) persisted.func_82580_o(ROOT);
            }
        } catch (Throwable ignored) {
        }
    }

    private static void pruneEmptyEntitySection(Entity entity, String section) {
        NBTTagCompound root = peekEntityRoot(entity);
        if (root == null || section == null) return;
        try {
            NBTTagCompound grouped = root.func_74775_l(section);
            if (grouped.func_82582_d()) root.func_82580_o(section);
            // An empty entity ROOT is removed from the raw entity data.
            if (root.func_82582_d()) entity.getEntityData().func_82580_o(ROOT);
        } catch (Throwable ignored) {
        }
    }

    // ---------------------------------------------------------------------
    // Category tables, matched by prefix in sectionForPlayerKey().
    // ---------------------------------------------------------------------

    private static final String[] SWORD_SKILL_PREFIXES = new String[] {
        "HexHakiSwordSlash", "HexHakiMultiSlash", "HexPhoenixRend",
        "HexPoundPhoenix", "HexDragonRising", "HexTigerHunt",
        "HexDragonTwister", "HexLionsRequiem", "HexSixPaths",
        "HexTrichiliocosm", "HexAsura", "HexNinePaths", "HexNineClaw",
        "HexDemonicLion", "HexSwordSkill", "HexSwordSlash", "HexMultiSlash",
        "HexScythe", "HexStyle", "HexSweep", "HexSwordMastery", "HexTwoSword"
    };

    /**
     * Orb prefixes, checked after the sword-skill and Haki rules. Short entries such as HexFire
     * and HexFrac also claim any longer key that begins with them, for example HexFireballHit.
     */
    private static final String[] ORB_PREFIXES = new String[] {
        "HexOrb", "HexNextGenOrb", "HexPerfectCore", "HexPC", "HexVoid",
        "HexOverwrite", "HexEnergized", "HexFire", "HexDarkFire", "HexDarkfire",
        "HexShadowFire", "HexShadowBurn", "HexSwirl", "HexHeal", "HexPassive",
        "HexFractured", "HexFrac", "HexFRB_", "HexDream", "HexLight",
        "HexChaotic", "HexChaos", "HexOcean", "HexRadiance", "HexAbyss",
        "HexCinder", "HexAshen", "HexAstral", "HexGlitch", "HexNullShell",
        "HexDF_", "HexDFSS", "HexEvolved", "HexCooldown",
        "HexAchievementRewardOrb", "HexLootOrb", "HexVillagerTradeOrb"
    };

    /**
     * Custom skill prefixes, tested after orbs, so a key must miss every orb prefix to land here.
     */
    private static final String[] CUSTOM_SKILL_PREFIXES = new String[] {
        "HexDragonFist", "HexGrapple", "HexBlackCoffin", "HexOvercharge",
        "HexBlast", "HexTech", "HexJrmcTech", "HexKurohitsugi", "HexHado",
        "HexRush", "HexDragonWish"
    };

    /**
     * Socket prefixes. HexSel also claims keys such as HexSelectedSlot, which therefore go to
     * Sockets and not to a Selection section.
     */
    private static final String[] SOCKET_PREFIXES = new String[] {
        "HexGem", "HexSocket", "HexSel", "HexRecoveredSocket", "HexSock"
    };

}
