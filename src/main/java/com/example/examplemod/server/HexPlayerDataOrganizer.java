/*
 * Moves a player's NBT values from older flat keys and legacy compounds into the sectioned stores
 * that HexUnifiedNBT provides, and tallies what moved. organize runs the full pass: it merges the
 * legacy persisted compounds into their sections, moves flat keys out of the entity data and the
 * raw persisted compound, re-buckets master keys, then installs routing and stamps the layout
 * version and time. organizeMasters repeats only the master steps of that sequence, and scan
 * counts candidates without changing anything. Each value is copied into its target before its
 * source key is removed.
 */
package com.example.examplemod.server;

import com.example.examplemod.util.HexUnifiedNBT;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;

public final class HexPlayerDataOrganizer {
	/**
	 * Written into the persistent root by organize and organizeMasters together with
	 * TAG_LAST_ORGANIZED, which holds the wall-clock milliseconds of that pass.
	 */
	public static final int DATA_LAYOUT_VERSION = 3;
	public static final String TAG_LAYOUT_VERSION = "PlayerDataLayoutVersion";
	public static final String TAG_LAST_ORGANIZED = "PlayerDataLastOrganized";

	/**
	 * Flat keys in the persisted compound that moveFlatKeys leaves where they are and
	 * countMovableFlatKeys does not count.
	 */
	private static final String[] PERSISTENT_COMPATIBILITY_KEYS = new String[] {
		"HexWeaponHakiLevel",
		"HexHakiLevel"
	};

	/**
	 * Tallies one organize pass: runtime counts values placed in non-persistent stores, persistent
	 * counts the rest, and bySection keeps per-section counts in first-seen order for the summary.
	 */
	public static final class Result {
		public int runtime;
		public int persistent;
		private final LinkedHashMap<String, Integer> bySection = new LinkedHashMap<String, Integer>();

		void increment(String section) {
			increment(section, 1);
		}

		void increment(String section, int amount) {
			// Null sections and non-positive amounts are ignored, so a zero never creates an
			// entry.
			if (section == null || amount <= 0) return;
			Integer old = bySection.get(section);
			bySection.put(section, Integer.valueOf((old == null ? 0 : old.intValue()) + amount));
		}

		public int total() {
			return runtime + persistent;
		}

		/**
		 * For example, two increments of Haki and then one of Masters/A give "Haki=2,
		 * Masters/A=1". With no entries it returns "none".
		 */
		public String sectionSummary() {
			if (bySection.isEmpty()) return "none";
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Integer> entry : bySection.entrySet()) {
				if (sb.length() > 0) sb.append(", ");
				sb.append(entry.getKey()).append('=').append(entry.getValue());
			}
			return sb.toString();
		}
	}

	/**
	 * Filled only by scan: legacy fields count values a pass would still move, and organized
	 * fields count values already in the new stores.
	 */
	public static final class Scan {
		public int legacyRuntime;
		public int legacyPersistent;
		public int organizedRuntime;
		public int organizedPersistent;

		public int legacyTotal() {
			return legacyRuntime + legacyPersistent;
		}
	}

	private HexPlayerDataOrganizer() {}

	public static Result organize(EntityPlayer player) {
		Result result = new Result();
		if (player == null) return result;
		NBTTagCompound runtime = player.getEntityData();
		if (runtime == null) return result;

		// Each merged legacy compound is removed from the persisted compound. moveFlatKeys skips
		// these three names, so they are handled only here.
		migratePersistentCompound(player, "HexHaki", "Haki", result);
		migratePersistentCompound(player, "HexMasters", "Masters", result);
		migratePersistentCompound(player, "HexSkills", "CustomSkills", result);

		moveFlatKeys(runtime, player, false, result);
		NBTTagCompound persisted = HexUnifiedNBT.peekRawPlayerPersisted(player);
		if (persisted != null) {
			moveFlatKeys(persisted, player, true, result);
		}
		// Runs after the flat moves so that master keys which have just landed in the Masters
		// section are moved on to their own key stores.
		normalizeMasterSection(player, result);

		// Routing and the version stamp are applied even when nothing was moved.
		HexUnifiedNBT.installPersistentRouting(player);
		NBTTagCompound persistentRoot = HexUnifiedNBT.ensurePersistentPlayerRoot(player);
		if (persistentRoot != null) {
			persistentRoot.func_74768_a(TAG_LAYOUT_VERSION, DATA_LAYOUT_VERSION);
			persistentRoot.func_74772_a(TAG_LAST_ORGANIZED, System.currentTimeMillis());
		}
		return result;
	}

	public static Scan scan(EntityPlayer player) {
		Scan scan = new Scan();
		if (player == null) return scan;
		NBTTagCompound runtime = player.getEntityData();
		scan.legacyRuntime = countMovableFlatKeys(runtime, false);
		scan.organizedRuntime = HexUnifiedNBT.countOrganizedEntityKeys(player);

		NBTTagCompound persisted = HexUnifiedNBT.peekRawPlayerPersisted(player);
		scan.legacyPersistent = countMovableFlatKeys(persisted, true);
		// Each legacy compound counts as one, matching the minimum of one that
		// migratePersistentCompound reports per compound.
		if (persisted != null) {
			if (persisted.func_150297_b("HexHaki", 10)) scan.legacyPersistent++;
			if (persisted.func_150297_b("HexMasters", 10)) scan.legacyPersistent++;
			if (persisted.func_150297_b("HexSkills", 10)) scan.legacyPersistent++;
		}
		// Adds master keys that still sit directly in Masters or under its GodForm compound.
		scan.legacyPersistent += countUnbucketedMasterKeys(player);
		scan.organizedPersistent = countOrganizedPersistentKeys(player);
		return scan;
	}

	public static Result organizeMasters(EntityPlayer player) {
		Result result = new Result();
		if (player == null) return result;
		migratePersistentCompound(player, "HexMasters", "Masters", result);
		NBTTagCompound runtime = player.getEntityData();
		moveFlatMasterKeys(runtime, player, false, result);
		NBTTagCompound persisted = HexUnifiedNBT.peekRawPlayerPersisted(player);
		moveFlatMasterKeys(persisted, player, true, result);
		normalizeMasterSection(player, result);
		HexUnifiedNBT.installPersistentRouting(player);
		NBTTagCompound persistentRoot = HexUnifiedNBT.ensurePersistentPlayerRoot(player);
		if (persistentRoot != null) {
			persistentRoot.func_74768_a(TAG_LAYOUT_VERSION, DATA_LAYOUT_VERSION);
			persistentRoot.func_74772_a(TAG_LAST_ORGANIZED, System.currentTimeMillis());
		}
		return result;
	}

	/**
	 * Merges a legacy compound into its section and then removes it. The change count is floored
	 * at one, so a merge that reports 0 still counts once and a merge that reports 4 counts 4. A
	 * null target section returns 0 and leaves the legacy compound in place.
	 */
	private static int migratePersistentCompound(EntityPlayer player, String legacyKey, String section, Result result) {
		if (player == null || legacyKey == null || section == null || result == null) return 0;
		NBTTagCompound persisted = HexUnifiedNBT.peekRawPlayerPersisted(player);
		if (persisted == null || !persisted.func_150297_b(legacyKey, 10)) return 0;
		NBTTagCompound legacy = persisted.func_74775_l(legacyKey);
		NBTTagCompound target = HexUnifiedNBT.ensurePersistentPlayerSection(player, section);
		if (target == null) return 0;
		int changed = Math.max(1, HexUnifiedNBT.mergeCompounds(target, legacy, true));
		persisted.func_82580_o(legacyKey);
		result.persistent += changed;
		result.increment(section, changed);
		return changed;
	}

	private static int moveFlatKeys(NBTTagCompound source, EntityPlayer player, boolean persistentSource, Result result) {
		if (source == null || player == null) return 0;
		// The keys are snapshotted first, so removing entries inside the loop does not disturb
		// iteration over the compound's key set.
		ArrayList<String> keys = copyStringKeys(source);
		int changed = 0;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			// These names hold nested stores and are never moved as flat values.
			if ("HexColorText".equals(key)
				|| "PlayerPersisted".equals(key)) continue;
			// In the persisted compound, compatibility keys stay put and the legacy compounds are
			// left to migratePersistentCompound.
			if (persistentSource) {
				if (isCompatibilityKey(key)) continue;
				if ("HexHaki".equals(key)
					|| "HexMasters".equals(key)
					|| "HexSkills".equals(key)) continue;
			}
			String section = HexUnifiedNBT.sectionForPlayerKey(key);
			if (section == null) continue;
			// A value from a runtime source counts as persistent only when its section is
			// persistent. A value from a persisted source always counts as persistent.
			boolean targetPersistent = persistentSource || HexUnifiedNBT.isPersistentPlayerSection(section);
			// A persisted key stays persisted, in its section below PlayerPersisted/HexColorText.
			NBTTagCompound target = persistentSource && !HexUnifiedNBT.isPersistentPlayerSection(section)
					? HexUnifiedNBT.ensurePersistentPlayerSection(player, section)
					: HexUnifiedNBT.ensurePlayerKeyStore(player, key);
			if (target == null) continue;
			// A failure on one key skips only that key. Because removal comes after the write, the
			// source keeps its value.
			try {
				NBTBase value = source.func_74781_a(key);
				if (value == null) continue;
				// A copy is stored so the target does not share the tag object being removed from
				// the source.
				target.func_74782_a(key, value.func_74737_b());
				source.func_82580_o(key);
				changed++;
				if (targetPersistent) result.persistent++; else result.runtime++;
				result.increment(sectionSummaryKey(section, key));
			} catch (Throwable ignored) {
			}
		}
		return changed;
	}

	/**
	 * Moves only master keys to their key stores, whatever the source, and always counts them as
	 * persistent under a Masters summary key.
	 */
	private static int moveFlatMasterKeys(NBTTagCompound source, EntityPlayer player, boolean persistentSource, Result result) {
		if (source == null || player == null) return 0;
		ArrayList<String> keys = copyStringKeys(source);
		int changed = 0;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if (!HexUnifiedNBT.isMasterPlayerKey(key)) continue;
			NBTTagCompound target = HexUnifiedNBT.ensurePlayerKeyStore(player, key);
			if (target == null) continue;
			try {
				NBTBase value = source.func_74781_a(key);
				if (value == null) continue;
				target.func_74782_a(key, value.func_74737_b());
				source.func_82580_o(key);
				changed++;
				result.persistent++;
				result.increment(sectionSummaryKey("Masters", key));
			} catch (Throwable ignored) {
			}
		}
		return changed;
	}

	/**
	 * Moves master keys stored directly in the Masters section to their own key stores, then
	 * handles the GodForm compound.
	 */
	private static int normalizeMasterSection(EntityPlayer player, Result result) {
		NBTTagCompound masters = HexUnifiedNBT.peekPersistentPlayerSection(player, "Masters");
		if (masters == null) return 0;
		ArrayList<String> keys = copyStringKeys(masters);
		int moved = 0;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if (!HexUnifiedNBT.isMasterPlayerKey(key)) continue;
			NBTTagCompound target = HexUnifiedNBT.ensurePlayerKeyStore(player, key);
			// Skipped when the store is Masters itself, because the later remove would then delete
			// the value just written.
			if (target == null || target == masters) continue;
			try {
				NBTBase value = masters.func_74781_a(key);
				if (value == null) continue;
				target.func_74782_a(key, value.func_74737_b());
				masters.func_82580_o(key);
				moved++;
				if (result != null) {
					result.persistent++;
					result.increment(sectionSummaryKey("Masters", key));
				}
			} catch (Throwable ignored) {
			}
		}
		moved += normalizeGodFormMasterBuckets(player, result);
		return moved;
	}

	/**
	 * Moves keys out of the GodForm compound when they map to a non-empty sub-bucket. Keys without
	 * one stay in GodForm.
	 */
	private static int normalizeGodFormMasterBuckets(EntityPlayer player, Result result) {
		NBTTagCompound masters = HexUnifiedNBT.peekPersistentPlayerSection(player, "Masters");
		if (masters == null || !masters.func_150297_b("GodForm", 10)) return 0;
		NBTTagCompound godForm = masters.func_74775_l("GodForm");
		ArrayList<String> keys = copyStringKeys(godForm);
		int moved = 0;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String subBucket = HexUnifiedNBT.masterSubBucketForKey(key);
			if (subBucket == null || subBucket.length() == 0) continue;
			NBTTagCompound target = HexUnifiedNBT.ensurePlayerKeyStore(player, key);
			// The same guard as above: moving a key onto its own compound would write it and then
			// remove it.
			if (target == null || target == godForm) continue;
			try {
				NBTBase value = godForm.func_74781_a(key);
				if (value == null) continue;
				target.func_74782_a(key, value.func_74737_b());
				godForm.func_82580_o(key);
				moved++;
				if (result != null) {
					result.persistent++;
					result.increment(sectionSummaryKey("Masters", key));
				}
			} catch (Throwable ignored) {
			}
		}
		return moved;
	}

	/**
	 * Counts without moving. A key under GodForm counts when its sub-bucket is non-null, even if
	 * that sub-bucket is empty.
	 */
	private static int countUnbucketedMasterKeys(EntityPlayer player) {
		NBTTagCompound masters = HexUnifiedNBT.peekPersistentPlayerSection(player, "Masters");
		if (masters == null) return 0;
		ArrayList<String> keys = copyStringKeys(masters);
		int count = 0;
		for (int i = 0; i < keys.size(); i++) {
			if (HexUnifiedNBT.isMasterPlayerKey(keys.get(i))) count++;
		}
		if (masters.func_150297_b("GodForm", 10)) {
			NBTTagCompound godForm = masters.func_74775_l("GodForm");
			ArrayList<String> godKeys = copyStringKeys(godForm);
			for (int i = 0; i < godKeys.size(); i++) {
				if (HexUnifiedNBT.masterSubBucketForKey(godKeys.get(i)) != null) count++;
			}
		}
		return count;
	}

	/**
	 * A key in bucket A with sub-bucket S gives "Masters/A/S", or "Masters/A" without a
	 * sub-bucket. Any other section returns its own name.
	 */
	private static String sectionSummaryKey(String section, String key) {
		if ("Masters".equals(section)) {
			String master = section + "/" + HexUnifiedNBT.masterBucketForKey(key);
			String subBucket = HexUnifiedNBT.masterSubBucketForKey(key);
			if (subBucket != null && subBucket.length() > 0) master += "/" + subBucket;
			return master;
		}
		return section;
	}

	/**
	 * Applies the same skip rules as moveFlatKeys but does not check whether a target store can be
	 * created.
	 */
	private static int countMovableFlatKeys(NBTTagCompound source, boolean persistentSource) {
		if (source == null) return 0;
		ArrayList<String> keys = copyStringKeys(source);
		int count = 0;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if ("HexColorText".equals(key)
				|| "PlayerPersisted".equals(key)) continue;
			if (persistentSource) {
				if (isCompatibilityKey(key)) continue;
				if ("HexHaki".equals(key)
					|| "HexMasters".equals(key)
					|| "HexSkills".equals(key)) continue;
			}
			if (HexUnifiedNBT.sectionForPlayerKey(key) != null) count++;
		}
		return count;
	}

	/**
	 * The two stamp tags are excluded. A compound child adds its own key count, and any other
	 * value adds one. On an exception the count reached so far is returned.
	 */
	private static int countOrganizedPersistentKeys(EntityPlayer player) {
		NBTTagCompound root = HexUnifiedNBT.peekPersistentPlayerRoot(player);
		if (root == null) return 0;
		int count = 0;
		try {
			Set<?> keys = root.func_150296_c();
			for (Object raw : keys) {
				if (!(raw instanceof String)) continue;
				String key = (String) raw;
				if (TAG_LAYOUT_VERSION.equals(key) || TAG_LAST_ORGANIZED.equals(key)) continue;
				if (root.func_150297_b(key, 10)) count += root.func_74775_l(key).func_150296_c().size();
				else count++;
			}
		} catch (Throwable ignored) {
		}
		return count;
	}

	/**
	 * Returns a snapshot list of the string keys. A null tag gives an empty list, and a failure
	 * part-way returns the keys gathered up to that point.
	 */
	private static ArrayList<String> copyStringKeys(NBTTagCompound tag) {
		ArrayList<String> out = new ArrayList<String>();
		if (tag == null) return out;
		try {
			Set<?> keys = tag.func_150296_c();
			if (keys == null) return out;
			for (Object raw : keys) {
				if (raw instanceof String) out.add((String) raw);
			}
		} catch (Throwable ignored) {
		}
		return out;
	}

	private static boolean isCompatibilityKey(String key) {
		if (key == null) return false;
		for (int i = 0; i < PERSISTENT_COMPATIBILITY_KEYS.length; i++) {
			if (key.equals(PERSISTENT_COMPATIBILITY_KEYS[i])) return true;
		}
		return false;
	}
}
