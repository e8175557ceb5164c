/*
 * Exercises Dragon Fist through its API on a booted host. Each test gives the player every method
 * at level 1, plenty of Ki, and no stats or cooldowns. Damage is measured as health lost by an NPC
 * with a million health. The tests cover Ki cost, each method's damage, the level check,
 * cooldowns, one active dragon per owner, and the armed window that releases on the next melee
 * hit.
 */
package com.example.examplemod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.examplemod.api.HexDragonFistAPI;
import com.example.examplemod.entity.EntityHexDragon;
import com.example.examplemod.util.HexUnifiedNBT;

import host.Host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;
import noppes.npcs.entity.EntityCustomNpc;

import org.junit.Test;

public class DragonFistTest {
    /**
     * Ordered by attack number 0 to 3, so METHODS[i] lines up with the factor table below.
     */
    private static final String[] METHODS = {"normal", "rush", "loop", "blast"};

    /** A learned player with Ki, no cooldowns, no DBC stats, and an NPC target 3 blocks east. */
    private static EntityCustomNpc setUp(Host host) {
        NBTTagCompound data = HexUnifiedNBT.entityData(host.player);
        for (String m : METHODS) {
            HexDragonFistAPI.setSkillLevel(host.player, m, 1);
            data.func_82580_o("HexDragonFistCooldownEnd_" + m);
        }
        data.func_82580_o("HexCooldownReduction");
        NBTTagCompound persisted = HexUnifiedNBT.ensureRawPlayerPersisted(host.player);
        persisted.func_74768_a("jrmcEnrgy", 1000000000);
        persisted.func_82580_o("jrmcStrI");
        persisted.func_82580_o("jrmcRelease");
        // Iterating a copy allows removal during the loop. Every entity but the player is removed,
        // so only the new NPC can take hits.
        for (Object o : new ArrayList<Object>(host.world.field_72996_f)) {
            if (o != host.player) host.world.func_72900_e((Entity) o);
        }
        return npcAt(host, 3.0D, 0.0D);
    }

    private static EntityCustomNpc npcAt(Host host, double dx, double dz) {
        EntityCustomNpc npc = new EntityCustomNpc(host.world);
        npc.func_70107_b(host.player.field_70165_t + dx, host.player.field_70163_u, host.player.field_70161_v + dz);
        // A million health keeps the NPC alive through every hit, so lost() reads the total damage
        // taken.
        npc.func_70606_j(1.0E6F);
        host.world.func_72838_d(npc);
        return npc;
    }

    private static float lost(EntityCustomNpc npc) {
        return 1.0E6F - npc.func_110143_aJ();
    }

    @Test
    public void spawnFliesToTheTargetHurtsItAndTheClientHudShowsTheCooldown() throws Exception {
        Host host = Host.boot();
        EntityCustomNpc npc = setUp(host);
        EntityHexDragon dragon = HexDragonFistAPI.spawn(host.player, npc, "rush", 500.0F, 1.0F, false);
        assertNotNull(dragon);
        assertNotNull("the client mirrors the dragon", host.mirror(dragon));
        // Rush is method 1, so it costs 5 + 3 * 1 = 8 percent with a 200 minimum: 1,000,000,000 *
        // 8 / 100 = 80,000,000 taken, leaving 920,000,000.
        assertEquals("rush takes 8% of the Ki", 920000000,
                HexUnifiedNBT.ensureRawPlayerPersisted(host.player).func_74762_e("jrmcEnrgy"));
        host.tick(5);
        // Stat floor 5000 + melee 2 * 2 beats the requested 500; rush factor 1.18.
        assertEquals(5004.0F * 1.18F, lost(npc), 0.5F);
        // Five ticks are enough for the dragon to reach the NPC 3 blocks away, hit it and end.
        assertTrue(dragon.field_70128_L);

        host.mc.renderFrame(0, 0);
        List<String> drawn = FontRenderer.drawnThisFrame();
        // The client HUD draws the rush cooldown line, and after 200 more ticks no Dragon Fist
        // line is drawn.
        assertTrue(drawn.toString(), drawn.toString().contains("Dragon Fist Rush: 9."));
        host.tick(200);
        host.mc.renderFrame(0, 0);
        assertFalse(FontRenderer.drawnThisFrame().toString().contains("Dragon Fist"));
    }

    @Test
    public void methodNamesFactorsStatFloorAndTheLevelCheck() throws Exception {
        Host host = Host.boot();
        EntityCustomNpc target = setUp(host);
        // Alias names map to methods: XENO to rush, freeze to loop and beam to blast; an unknown
        // name falls back to normal.
        assertEquals(1, HexDragonFistAPI.methodToAttack("XENO"));
        assertEquals(2, HexDragonFistAPI.methodToAttack("freeze"));
        assertEquals(3, HexDragonFistAPI.methodToAttack("beam"));
        assertEquals(0, HexDragonFistAPI.methodToAttack("whatever"));
        // Setting xv2 sets the rush level, as the read-back shows.
        assertEquals(4, HexDragonFistAPI.setSkillLevel(host.player, "xv2", 4));
        assertEquals(4, HexDragonFistAPI.getSkillLevel(host.player, "rush"));

        // An NPC caster has no stats: requested damage, 260 when none, times the method's factor.
        EntityCustomNpc caster = npcAt(host, 3.0D, 5.0D);
        float[] factors = {1.10F, 1.18F, 1.32F, 1.25F};
        for (int i = 0; i < 4; i++) {
            float before = lost(target);
            // Normal requests 0 damage, so it falls back to the 260 default; the others request
            // 1000.
            HexDragonFistAPI.spawn(caster, target, METHODS[i], i == 0 ? 0.0F : 1000.0F, 1.0F, false);
            host.tick(5);
            assertEquals(METHODS[i], (i == 0 ? 260.0F : 1000.0F) * factors[i], lost(target) - before, 0.5F);
        }

        // A player's stats raise the floor: STR at its release, 1000 at 50% counts 500.
        NBTTagCompound persisted = HexUnifiedNBT.ensureRawPlayerPersisted(host.player);
        persisted.func_74768_a("jrmcStrI", 1000);
        persisted.func_74774_a("jrmcRelease", (byte) 50);
        float before = lost(target);
        assertNotNull(HexDragonFistAPI.blast(host.player, target, 100.0F, 2.0F));
        host.tick(5);
        // Worked: 5000 + 500 * 16 + 4 = 13004, times the 2.0 multiplier and blast's 1.25, gives
        // 32510.
        assertEquals((5000.0F + 500 * 16 + 4) * 2.0F * 1.25F, lost(target) - before, 1.0F);

        HexDragonFistAPI.setSkillLevel(host.player, "loop", 0);
        int chat = host.mc.field_71456_v.func_73827_b().lines().size();
        before = lost(target);
        // At level 0 the cast is refused: it deals no damage, adds exactly one chat line, and
        // arming the same method is refused too.
        assertNull(HexDragonFistAPI.loop(host.player, target, 500.0F));
        host.tick(5);
        assertEquals(0.0F, lost(target) - before, 0.0F);
        List<String> lines = host.mc.field_71456_v.func_73827_b().lines();
        assertEquals(chat + 1, lines.size());
        assertTrue(lines.get(chat), lines.get(chat).contains("not learned Dragon Fist Loop"));
        assertFalse(HexDragonFistAPI.armLoop(host.player, 500.0F));
    }

    @Test
    public void cooldownBlocksClampsToTheReducedMaximumAndExpiresOneDragonPerOwner() throws Exception {
        Host host = Host.boot();
        EntityCustomNpc target = setUp(host);
        assertNotNull(HexDragonFistAPI.normal(host.player, target, 500.0F));
        assertNull("inside the cooldown", HexDragonFistAPI.normal(host.player, target, 500.0F));
        assertTrue(HexDragonFistAPI.isOnCooldown(host.player, "normal"));
        assertFalse(HexDragonFistAPI.isOnCooldown(host.player, "blast"));
        // The cooldown is kept per method, so blast stays free; normal's full cooldown is 100
        // ticks.
        assertEquals(100, HexDragonFistAPI.getCooldownLeft(host.player));

        HexUnifiedNBT.entityData(host.player).func_74780_a("HexCooldownReduction", 50.0D);
        // A reduction of 50 caps the cooldown at 50 ticks, so the 100 left is clamped. After 50
        // ticks nothing is on cooldown and normal casts again.
        assertEquals("clamped to the reduced maximum", 50, HexDragonFistAPI.getCooldownLeft(host.player, "normal"));
        host.tick(50);
        assertFalse(HexDragonFistAPI.isOnCooldown(host.player));
        assertNotNull(HexDragonFistAPI.normal(host.player, target, 500.0F));

        EntityCustomNpc caster = npcAt(host, -3.0D, 0.0D);
        // Dragons spawn even with a null target, and a second one from the same caster ends the
        // first.
        EntityHexDragon first = HexDragonFistAPI.rush(caster, null, 500.0F);
        EntityHexDragon second = HexDragonFistAPI.rush(caster, null, 500.0F);
        assertTrue("a new dragon ends the owner's active one", first.field_70128_L);
        assertFalse(second.field_70128_L);
        host.tick(61);
        assertTrue("ends after its life", second.field_70128_L);
    }

    @Test
    public void armedWindowReleasesOnTheNextMeleeHitAndLapses() throws Exception {
        Host host = Host.boot();
        EntityCustomNpc target = setUp(host);
        // Arms rush for a 10-tick window; the hit three ticks later falls inside it.
        assertTrue(HexDragonFistAPI.armRush(host.player, 500.0F, 1.0F, 10, false));
        host.tick(3);
        host.player.func_71059_n(target);
        host.tick(5);
        assertEquals("melee 2 + the armed rush", 2.0F + 5004.0F * 1.18F, lost(target), 0.5F);
        // Releasing the armed rush starts its cooldown, as a direct cast would.
        assertTrue(HexDragonFistAPI.isOnCooldown(host.player, "rush"));

        assertTrue(HexDragonFistAPI.armLoop(host.player, 500.0F, 1.0F, 5));
        // Six ticks outlast the 5-tick loop window, so the next hit deals only its 2 melee damage
        // and starts no loop cooldown.
        host.tick(6);
        float before = lost(target);
        host.player.func_71059_n(target);
        host.tick(5);
        assertEquals("the lapsed window releases nothing", 2.0F, lost(target) - before, 0.01F);
        assertFalse(HexDragonFistAPI.isOnCooldown(host.player, "loop"));
    }
}
