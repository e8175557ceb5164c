/*
 * Tests how player data keys are stored and found. HexPlayerDataOrganizer moves flat keys, on the
 * entity data and under PlayerPersisted, into HexColorText sections. HexPlayerDataAPI turns a key
 * name into its dotted path and reads or writes there. Each test instance boots a Host, empties
 * the player's entity data tag and wraps the player in a ScriptPlayer for the API calls.
 * Assertions read the raw tag through at(), which follows the same dotted paths the API returns.
 * The HexUnifiedNBT views are checked to show that routed keys still appear under their flat
 * names.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexPlayerDataAPI;
import com.example.examplemod.server.HexPlayerDataOrganizer;
import com.example.examplemod.util.HexUnifiedNBT;

import host.Host;

import java.util.ArrayList;
import java.util.Set;

import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;
import noppes.npcs.scripted.entity.ScriptPlayer;

import org.junit.Test;

public class PlayerDataTest {
    private final Host host;
    private final NBTTagCompound raw;
    private final Object p;

    public PlayerDataTest() throws Exception {
        host = Host.boot();
        raw = host.player.getEntityData();
        // The key set is copied into a list first, because removing keys from the live set while
        // iterating it would throw. Clearing gives every test an empty tag, whatever the player
        // already held.
        for (Object key : new ArrayList<Object>(raw.func_150296_c())) raw.func_82580_o((String) key);
        p = new ScriptPlayer(host.player);
    }

    private void persisted(String json) throws Exception {
        // Replaces the whole PlayerPersisted compound with the parsed JSON, so any earlier
        // persisted keys are dropped.
        raw.func_74782_a("PlayerPersisted", JsonToNBT.func_150315_a(json));
    }

    /** The int at a dotted path in the player's data tag, or -1 when the path is absent. */
    private int at(String path) {
        String[] parts = path.split("\\.");
        NBTTagCompound tag = raw;
        for (int i = 0; i < parts.length - 1; i++) {
            // Type 10 is the NBT compound id, so a step that is missing or not a compound makes
            // the whole path absent. For example, "PlayerPersisted.HexColorText.Masters" gives -1
            // once HexColorText is gone.
            if (!tag.func_150297_b(parts[i], 10)) return -1;
            tag = tag.func_74775_l(parts[i]);
        }
        return tag.func_74764_b(parts[parts.length - 1]) ? tag.func_74762_e(parts[parts.length - 1]) : -1;
    }

    @Test
    public void organizeMovesFlatKeysWhereTheGettersAndPathsFindThem() throws Exception {
        persisted("{RaysonGodFormStage:4,HexHakiLevel:9,HexOrbStored:6,HexMasters:{HexMasterNotice_Intro:1b}}");
        raw.func_74768_a("HexHakiLevel", 3);
        raw.func_74768_a("HexMasterRankTest_A", 2);
        raw.func_74768_a("HexOrbCount", 5);
        raw.func_74768_a("DWQ_Points", 8);
        // The scan reports legacy keys before anything moves; after organize, the same scan reads
        // 0.
        assertEquals(6, HexPlayerDataOrganizer.scan(host.player).legacyTotal());

        assertEquals(7, HexPlayerDataAPI.organize(p));
        assertEquals(0, HexPlayerDataOrganizer.scan(host.player).legacyTotal());
        // A second organize finds nothing left to move and returns 0.
        assertEquals(0, HexPlayerDataAPI.organize(p));

        // Runtime keys go to the entity data under HexColorText.<section> with no PlayerPersisted
        // prefix, while the rank-test key below goes into PlayerPersisted.
        assertEquals("HexColorText.Orbs.HexOrbCount", HexPlayerDataAPI.getRuntimePath("HexOrbCount"));
        assertEquals(5, at(HexPlayerDataAPI.getRuntimePath("HexOrbCount")));
        assertEquals(5, HexPlayerDataAPI.getInt(p, "HexOrbCount"));
        // The flat entity value 3 ends on the runtime path, while PlayerPersisted.HexHakiLevel
        // keeps its own 9.
        assertEquals(3, at(HexPlayerDataAPI.getRuntimePath("HexHakiLevel")));
        assertEquals(3, HexPlayerDataAPI.getInt(p, "HexHakiLevel"));
        assertEquals("the persisted compatibility key stays flat", 9, at("PlayerPersisted.HexHakiLevel"));
        assertEquals("a persisted key stays persisted", 6, at("PlayerPersisted.HexColorText.Orbs.HexOrbStored"));
        assertEquals(8, at("DWQ_Points"));
        String rank = HexPlayerDataAPI.getRuntimePath("HexMasterRankTest_A");
        assertEquals("PlayerPersisted.HexColorText.Masters.RankTests.HexMasterRankTest_A", rank);
        assertEquals(2, at(rank));
        assertEquals(2, HexPlayerDataAPI.getInt(p, "HexMasterRankTest_A"));
        // With an empty section, a GodForm key is still routed to Masters.GodForm and a folder
        // named from its key.
        String stage = HexPlayerDataAPI.getPersistentPath("", "RaysonGodFormStage");
        assertEquals("PlayerPersisted.HexColorText.Masters.GodForm.Rayson.RaysonGodFormStage", stage);
        assertEquals(4, at(stage));
        // The lower-case section name "masters" reaches the same value.
        assertEquals(4, HexPlayerDataAPI.getPersistentInt(p, "masters", "RaysonGodFormStage"));
        assertEquals(1, at(HexPlayerDataAPI.getPersistentPath("Masters", "HexMasterNotice_Intro")));
        // The legacy HexMasters compound is gone once its notice key has moved into the Masters
        // section.
        assertEquals(-1, at("PlayerPersisted.HexMasters"));

        // A key written flat after organizing is moved on its first read: getInt finds it at the
        // routed path, and the flat key no longer exists on the raw tag.
        raw.func_74768_a("HexOrbBonus", 7);
        assertEquals("a key written flat later is still found", 7, HexPlayerDataAPI.getInt(p, "HexOrbBonus"));
        assertEquals(7, at("HexColorText.Orbs.HexOrbBonus"));
        assertFalse(raw.func_74764_b("HexOrbBonus"));
        // setInt writes straight to the routed path rather than to a flat key.
        HexPlayerDataAPI.setInt(p, "HexTotemCharges", 2);
        assertEquals(2, at(HexPlayerDataAPI.getRuntimePath("HexTotemCharges")));
    }

    @Test
    public void keyFamiliesRouteAndGodFormKeysGetMasterFolders() throws Exception {
        // Sections are picked by name family, and the narrower family wins. For example,
        // HexHakaiGodForm_Stage goes to Masters, not Hakai, and HexHakiSwordSlashLv goes to
        // SwordSkills, not Haki.
        assertEquals("Masters", HexPlayerDataAPI.getSectionForKey("HexMasterQuest_1"));
        assertEquals("Masters", HexPlayerDataAPI.getSectionForKey("HexHakaiGodForm_Stage"));
        assertEquals("Hakai", HexPlayerDataAPI.getSectionForKey("HexHakaiLevel"));
        assertEquals("SwordSkills", HexPlayerDataAPI.getSectionForKey("HexHakiSwordSlashLv"));
        assertEquals("Haki", HexPlayerDataAPI.getSectionForKey("HexHakiArmor"));
        assertEquals("Misc", HexPlayerDataAPI.getSectionForKey("HexAnything"));
        // Names outside the Hex prefix get no section, even when Hex or godform appears later in
        // the name.
        assertEquals("", HexPlayerDataAPI.getSectionForKey("DWQ_HexPoints"));
        assertEquals("", HexPlayerDataAPI.getSectionForKey("DWQHexPoints"));
        assertEquals("", HexPlayerDataAPI.getSectionForKey("ungodformed"));

        String base = "PlayerPersisted.HexColorText.Masters.GodForm.";
        assertEquals(base + "Sampleuser2.sampleuserGodForm_Lv", HexPlayerDataAPI.getPersistentPath("master", "sampleuserGodForm_Lv"));
        assertEquals(base + "Dark_Lord.Dark-LordGodForm2", HexPlayerDataAPI.getPersistentPath("Masters", "Dark-LordGodForm2"));
        // A GodForm key with no master part before it sits directly in the GodForm folder.
        assertEquals(base + "HexMasterGodFormLv", HexPlayerDataAPI.getPersistentPath("Masters", "HexMasterGodFormLv"));
        assertEquals("PlayerPersisted.HexColorText.Orbs.HexOrbCount", HexPlayerDataAPI.getPersistentPath("orb", "HexOrbCount"));

        // Writes through the persisted view land on routed paths but can still be read back by
        // flat name. HexWeaponHakiLevel is one key that stays flat under PlayerPersisted.
        NBTTagCompound view = HexUnifiedNBT.ensurePlayerPersisted(host.player);
        view.func_74768_a("HexWeaponHakiLevel", 4);
        view.func_74768_a("HexMasterQuest_1", 1);
        view.func_74768_a("HexOrbCharge", 5);
        assertEquals(4, at("PlayerPersisted.HexWeaponHakiLevel"));
        assertEquals(5, at(HexPlayerDataAPI.getPersistentPath("", "HexOrbCharge")));
        assertEquals(5, view.func_74762_e("HexOrbCharge"));
        assertEquals(1, at("PlayerPersisted.HexColorText.Masters.QuestCounters.HexMasterQuest_1"));

        persisted("{HexColorText:{Masters:{GodForm:{DahkeGodFormStage:2}}},HexSubclassMain:3}");
        raw.func_74768_a("HexOrbCount", 5);
        // The total is 2: the Dahke stage key moved into its master folder, and HexSubclassMain
        // moved into Subclasses. The flat HexOrbCount is not touched.
        assertEquals(2, HexPlayerDataOrganizer.organizeMasters(host.player).total());
        assertEquals(2, at("PlayerPersisted.HexColorText.Masters.GodForm.Dahke.DahkeGodFormStage"));
        assertEquals(3, at("PlayerPersisted.HexColorText.Masters.Subclasses.HexSubclassMain"));
        assertEquals("organizeMasters leaves other keys", 5, at("HexOrbCount"));
    }

    @Test
    public void legacyCompoundsMergeIntoTheirSections() throws Exception {
        // Both the legacy HexHaki compound and the Haki section hold A. The legacy 1 is what gets
        // read, while B, found only in the section, stays 2.
        persisted("{HexHaki:{A:1},HexSkills:{HexDragonFistLv:3},HexColorText:{Haki:{A:0,B:2}}}");
        assertEquals(1, HexPlayerDataAPI.getPersistentInt(p, "haki", "A"));
        assertEquals(2, HexPlayerDataAPI.getPersistentSection(p, "Haki").func_74762_e("B"));
        // The reads alone merged the legacy compound away, with no organize call.
        assertEquals(-1, at("PlayerPersisted.HexHaki"));

        // HexSkills is not merged by the reads above; organize moves its keys into CustomSkills.
        HexPlayerDataAPI.organize(p);
        assertEquals(3, at("PlayerPersisted.HexColorText.CustomSkills.HexDragonFistLv"));
        assertEquals(-1, at("PlayerPersisted.HexSkills"));
    }

    @Test
    public void routedViewsListAndCopyKeysAndRemovalPrunesEmptySections() throws Exception {
        raw.func_74768_a("HexOrbCount", 5);
        raw.func_74768_a("HexMasterRankTest_A", 2);
        HexPlayerDataAPI.organize(p);

        // The entityData view lists routed keys by flat name and hides the HexColorText root.
        NBTTagCompound data = HexUnifiedNBT.entityData(host.player);
        Set<?> keys = data.func_150296_c();
        assertTrue(keys.contains("HexOrbCount") && keys.contains("HexMasterRankTest_A"));
        assertFalse(keys.contains("HexColorText"));
        // A copy of the view also holds the values under their plain names.
        NBTTagCompound flat = (NBTTagCompound) data.func_74737_b();
        assertEquals(5, flat.func_74762_e("HexOrbCount"));
        assertEquals(2, flat.func_74762_e("HexMasterRankTest_A"));

        NBTTagCompound persisted = HexUnifiedNBT.ensurePlayerPersisted(host.player);
        assertTrue(persisted.func_150296_c().contains("HexMasterRankTest_A"));
        // The persisted view lists the routed key by flat name, but its copy keeps the raw layout
        // with the HexColorText compound.
        NBTTagCompound rawCopy = (NBTTagCompound) persisted.func_74737_b();
        assertFalse(rawCopy.func_74764_b("HexMasterRankTest_A"));
        assertTrue(rawCopy.func_150297_b("HexColorText", 10));

        // Removing the only runtime key also removes the emptied HexColorText root from the entity
        // data.
        HexPlayerDataAPI.remove(p, "HexOrbCount");
        assertFalse("the emptied entity root goes", raw.func_74764_b("HexColorText"));
        assertFalse(HexPlayerDataAPI.has(p, "HexOrbCount"));
        HexPlayerDataAPI.removePersistent(p, "Masters", "HexMasterRankTest_A");
        assertFalse(HexPlayerDataAPI.hasPersistent(p, "Masters", "HexMasterRankTest_A"));
        assertFalse("the emptied Masters section goes",
                raw.func_74775_l("PlayerPersisted").func_74775_l("HexColorText").func_74764_b("Masters"));
    }
}
