/*
 * Tests the experience boost from socketed gems. Gems are written into a stack's
 * HexColorText.Sockets.Gems list and put in the held slot or an armour slot. HakiSocketExpBoost
 * then sums their boosts in basis points and applies the result to experience gains. A gem's class
 * is found from its damage value, its Key string or tags on the gem. apply keeps a fractional
 * carry for each channel, so small gains still add up to their share.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;

import com.example.examplemod.haki.HakiSocketExpBoost;

import host.Host;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.Test;

public class SocketExpBoostTest {
    private static ItemStack socketed(String gems) throws Exception {
        ItemStack host = new ItemStack(Items.field_151040_l);
        // Builds the stack's tag from JSON so each test can list any gem compounds.
        host.func_77982_d((NBTTagCompound) JsonToNBT.func_150315_a("{HexColorText:{Sockets:{Gems:[" + gems + "]}}}"));
        return host;
    }

    private static String gem(int meta) {
        return "{id:\"hexcolortext:gem_icons\",Damage:" + meta + "s}";
    }

    private static int boostOf(EntityPlayerMP p, String gems) throws Exception {
        // Replaces the held stack on every call, so only the listed gems count while the armour
        // slots are empty.
        p.field_71071_by.field_70462_a[p.field_71071_by.field_70461_c] = socketed(gems);
        return HakiSocketExpBoost.getTotalBoostBasisPoints(p);
    }

    @Test
    public void gemsInHeldItemAndArmourBoostExperienceAndSmallAmountsAddUpThroughTheCarry() throws Exception {
        EntityPlayerMP p = Host.boot().player;
        p.field_71071_by.field_70462_a[p.field_71071_by.field_70461_c] = socketed(gem(0) + "," + gem(31));
        p.field_71071_by.field_70460_b[2] = socketed(gem(1));
        // Meta 0 gives 200 and meta 31 gives 1000 (see the table below). The armour gem with meta
        // 1 therefore adds the remaining 400, for 1600 basis points, or 16%.
        assertEquals(16.0F, HakiSocketExpBoost.getTotalBoostPercent(p), 0.0F);
        // A gain of 1000 at 16% gives 1160.
        assertEquals(1160L, HakiSocketExpBoost.apply(p, 1000L, "haki"));

        long total = 0;
        // Each gain of 5 at 16% earns 0.8. The fraction carries between calls, so 25 calls add 20
        // whole points: 125 + 20 = 145.
        for (int i = 0; i < 25; i++) total += HakiSocketExpBoost.apply(p, 5L, "haki");
        assertEquals("25 x 5 at 16% adds 20 through the carry", 145L, total);
        // A new channel starts with no carry. On the first call 0.8 is held back; on the second
        // the carry reaches 1.6, so 1 is paid and 0.6 is kept.
        assertEquals("the carry is per channel", 5L, HakiSocketExpBoost.apply(p, 5L, "sword"));
        assertEquals(6L, HakiSocketExpBoost.apply(p, 5L, "sword"));
        p.field_71071_by.field_70460_b[2] = null;
    }

    @Test
    public void gemClassesByMetaAndByKeyAndOverflow() throws Exception {
        EntityPlayerMP p = Host.boot().player;
        // Each pair is a gem meta and its expected basis points; some metas give no boost.
        int[][] metas = {{0, 200}, {23, 400}, {24, 0}, {27, 0}, {28, 700}, {31, 1000}, {33, 700}, {34, 700}, {40, 700}};
        for (int[] m : metas) assertEquals("meta " + m[0], m[1], boostOf(p, gem(m[0])));

        String[][] keys = {
            {"{Key:\"hexcolortext:textures/items/gems/Orb_Gem_3.png\"}", "200"},
            {"{Key:\"textures\\\\orb_gem_3_anim.png@4\"}", "400"},
            {"{Key:\"evolved_gem_2@1\"}", "700"},
            {"{Key:\"gems/void_relic\"}", "700"},
            {"{Key:\"evolved_rainbow_gem\"}", "1000"},
            {"{Key:\"darkfire_pill_anim\"}", "0"},
            {"{Key:\"pebble\"}", "0"},
            {"{id:\"minecraft:iron_axe\",Key:\"pebble\",tag:{HexEvolved:1b}}", "700"},
            {"{id:\"minecraft:iron_axe\",tag:{HexGemKey:\"dream_gem\"}}", "700"},
        };
        // An evolved flag or a HexGemKey in the gem's own tag decides its class, whatever its Key
        // says, as the pebble with HexEvolved shows.
        for (String[] k : keys) assertEquals(k[0], Integer.parseInt(k[1]), boostOf(p, k[0]));

        float saved = ModConfig.hakiGemExpBoostPerfectCorePercent;
        // This percent makes two perfect-core gems overflow an int; the total is expected to stop
        // at Integer.MAX_VALUE.
        ModConfig.hakiGemExpBoostPerfectCorePercent = 3.0E7F;
        try {
            assertEquals(Integer.MAX_VALUE, boostOf(p, gem(31) + "," + gem(31)));
            // apply likewise stops at Long.MAX_VALUE.
            assertEquals(Long.MAX_VALUE, HakiSocketExpBoost.apply(p, Long.MAX_VALUE - 1L, "overflow"));
        } finally {
            // The config field is static, so it is restored even when an assertion fails.
            ModConfig.hakiGemExpBoostPerfectCorePercent = saved;
        }
    }
}
