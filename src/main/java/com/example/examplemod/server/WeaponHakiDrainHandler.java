/*
 * Charges Ki on a timer while a held weapon keeps a Haki coating or Hakai active, and switches the
 * effect off when the charge fails. On the END phase of each player tick, onPlayerTick first runs
 * HakiFinisherController for EntityPlayerMP instances and then passes the same held stack to the
 * normal-coating drain and then to the Hakai drain. Each drain keeps its own last-drain tick in
 * HexUnifiedNBT entity data and lowers its base cost through HakiMasteryBenefits. Each drain then
 * calls consumeKi. A failed charge clears the item state and sends a chat warning, throttled per
 * key through warn.
 */
package com.example.examplemod.server;

import com.example.examplemod.ModConfig;
import com.example.examplemod.haki.HakiMasteryBenefits;
import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

/**
 * Server-side passive Ki drain for weapon Haki coating and Hakai while active.
 * Coatings fade when the player can no longer pay the Ki cost.
 */
public class WeaponHakiDrainHandler {

    /**
     * The drain keys store the last tick a charge was attempted, and the warn keys store the last
     * tick a chat message went out; separate keys let the coating and Hakai keep their own timers.
     */
    private static final String KEY_LAST_HAKI_DRAIN_TICK = "HexHakiCoatingLastDrainTick";
    private static final String KEY_LAST_HAKI_WARN_TICK = "HexHakiCoatingLastWarnTick";
    private static final String KEY_LAST_HAKAI_DRAIN_TICK = "HexHakaiLastDrainTick";
    private static final String KEY_LAST_HAKAI_WARN_TICK = "HexHakaiLastWarnTick";

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Filtering to the END phase makes each drain run once per player tick, not twice.
        if (event == null || event.player == null || event.phase != TickEvent.Phase.END) return;

        EntityPlayer player = event.player;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        if (player instanceof EntityPlayerMP) {
            // Server-authoritative finishing move / Asura mode controllers.
            HakiFinisherController.tick((EntityPlayerMP) player);
        }

        // Both drains get the same stack, so a failed coating drain that resets the mode to 0
        // still lets the Hakai drain run on it in this tick.
        ItemStack held = player.func_70694_bm();

        drainNormalHakiCoating(player, held);
        drainHakaiCoating(player, held);
    }

    private static void drainNormalHakiCoating(EntityPlayer player, ItemStack held) {
        if (player == null || player.field_70170_p == null || held == null) return;
        if (!ModConfig.hakiCoatingDrainKiWhileActive) return;
        if (!WeaponHakiHelper.canApply(held)) return;

        int rawMode = WeaponHakiHelper.getMode(held);
        // clampModeForPlayer may lower the stored mode, and writing the result back keeps the
        // item's tag in step with what is charged.
        int mode = WeaponHakiHelper.clampModeForPlayer(player, rawMode);
        if (rawMode != mode) {
            WeaponHakiHelper.setMode(held, mode);
        }

        // A mode of 0 or less means no coating; returning here leaves the drain timestamp
        // untouched.
        if (mode <= 0) return;

        // The interval has a floor of 5 ticks, so a configured value of 1 still drains only every
        // 5 ticks.
        int interval = Math.max(5, ModConfig.hakiCoatingDrainIntervalTicks);
        long now = player.field_70170_p.func_82737_E();
        long last = HexUnifiedNBT.entityData(player).func_74763_f(KEY_LAST_HAKI_DRAIN_TICK);
        // For example, with interval 20 and last 100, a tick at now 115 gives 15 < 20 and returns;
        // at now 120 the charge runs and 120 is stored.
        if (now - last < interval) return;
        // The timestamp is written before consumeKi, so a failed charge also restarts the full
        // interval.
        HexUnifiedNBT.entityData(player).func_74772_a(KEY_LAST_HAKI_DRAIN_TICK, now);

        String track = HakiMasteryBenefits.trackForMode(mode);
        // The base percent and minimum come from the mode cascade below and are then reduced by
        // mastery on the track that matches the mode.
        int drainPercent = HakiMasteryBenefits.reducePercentCost(player, track, getActiveDrainPercent(mode));
        int drainMin = HakiMasteryBenefits.reduceMinimumCost(player, track, getActiveDrainMinCost(mode));
        boolean ok = HexDBCPlayerEnergy.consumeKi(
            player,
            drainPercent,
            drainMin,
            false,
            "Haki " + WeaponHakiHelper.getEffectiveModeName(player, mode)
        );

        if (!ok) {
            // Setting mode 0 makes later ticks return at the mode check, so no more Ki is taken
            // until the coating is turned on again.
            WeaponHakiHelper.setMode(held, 0);
            warn(player, KEY_LAST_HAKI_WARN_TICK, now,
                "\u00A77[Haki] \u00A7cYour weapon coating faded because you ran out of Ki.");
        }
    }

    private static void drainHakaiCoating(EntityPlayer player, ItemStack held) {
        if (player == null || player.field_70170_p == null || held == null) return;
        if (!ModConfig.hakaiDrainKiWhileActive) return;
        if (!WeaponHakiHelper.canScytheSlashWith(held)) return;
        if (!WeaponHakiHelper.isHakaiEnabled(held)) return;

        // Hakai only drains Ki for players at Haki level 4 or above.
        if (WeaponHakiHelper.getPlayerHakiLevel(player) < 4) return;

        int interval = Math.max(5, ModConfig.hakaiActiveKiDrainIntervalTicks);
        long now = player.field_70170_p.func_82737_E();
        long last = HexUnifiedNBT.entityData(player).func_74763_f(KEY_LAST_HAKAI_DRAIN_TICK);
        if (now - last < interval) return;
        HexUnifiedNBT.entityData(player).func_74772_a(KEY_LAST_HAKAI_DRAIN_TICK, now);

        // Negative config values are raised to 0 before the reduction, and Hakai always uses the
        // "conqueror" track.
        int hakaiPercent = HakiMasteryBenefits.reducePercentCost(player, "conqueror", Math.max(0, ModConfig.hakaiActiveKiDrainPercent));
        int hakaiMin = HakiMasteryBenefits.reduceMinimumCost(player, "conqueror", Math.max(0, ModConfig.hakaiActiveKiDrainMinCost));
        boolean ok = HexDBCPlayerEnergy.consumeKi(
            player,
            hakaiPercent,
            hakaiMin,
            false,
            "Hakai"
        );

        if (!ok) {
            // A failed Hakai charge turns off both the Hakai flag and the coating mode on the
            // stack.
            WeaponHakiHelper.setHakaiEnabled(held, false);
            WeaponHakiHelper.setMode(held, 0);
            warn(player, KEY_LAST_HAKAI_WARN_TICK, now,
                "\u00A77[Hakai] \u00A7cYour Hakai coating collapsed because you ran out of Ki.");
        }
    }

    private static int getActiveDrainPercent(int mode) {
        // Checks go from the highest threshold down, so mode 3 and above use the conqueror cost,
        // mode 2 uses ryuo and mode 1 uses armament; a mode of 5 is charged as 3, and negative
        // config is treated as 0.
        if (mode >= 3) return Math.max(0, ModConfig.hakiCoatingConquerorDrainKiCostPercent);
        if (mode >= 2) return Math.max(0, ModConfig.hakiCoatingRyuoDrainKiCostPercent);
        if (mode >= 1) return Math.max(0, ModConfig.hakiCoatingArmamentDrainKiCostPercent);
        return 0;
    }

    private static int getActiveDrainMinCost(int mode) {
        // Uses the same threshold order as getActiveDrainPercent, so a given mode picks the
        // matching percent and minimum.
        if (mode >= 3) return Math.max(0, ModConfig.hakiCoatingConquerorDrainKiMinCost);
        if (mode >= 2) return Math.max(0, ModConfig.hakiCoatingRyuoDrainKiMinCost);
        if (mode >= 1) return Math.max(0, ModConfig.hakiCoatingArmamentDrainKiMinCost);
        return 0;
    }

    private static void warn(EntityPlayer player, String key, long now, String msg) {
        if (player == null || key == null || msg == null) return;
        long lastWarn = HexUnifiedNBT.entityData(player).func_74763_f(key);
        // Warnings go out at most once per 40 ticks per key; with lastWarn 100, a failure at now
        // 130 stays silent, and one at 140 sends the message.
        if (now - lastWarn < 40L) return;
        HexUnifiedNBT.entityData(player).func_74772_a(key, now);
        player.func_145747_a(new ChatComponentText(msg));
    }
}
