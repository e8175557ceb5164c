package com.example.examplemod;

/** Settings the mod reads, at their defaults. */
public final class ModConfig {
    // Weapon haki coating: Ki drained every interval while a coating is active.
    public static boolean hakiCoatingDrainKiWhileActive = true;
    public static int hakiCoatingDrainIntervalTicks = 20;
    public static int hakiCoatingArmamentDrainKiCostPercent = 1;
    public static int hakiCoatingArmamentDrainKiMinCost = 10;
    public static int hakiCoatingRyuoDrainKiCostPercent = 2;
    public static int hakiCoatingRyuoDrainKiMinCost = 25;
    public static int hakiCoatingConquerorDrainKiCostPercent = 3;
    public static int hakiCoatingConquerorDrainKiMinCost = 50;

    // Hakai coating.
    public static boolean hakaiDrainKiWhileActive = true;
    public static int hakaiActiveKiDrainIntervalTicks = 20;
    public static int hakaiActiveKiDrainPercent = 4;
    public static int hakaiActiveKiDrainMinCost = 75;

    // EXP boost of socketed gems, in percent.
    public static float hakiGemExpBoostBasePercent = 2.0F;
    public static float hakiGemExpBoostEnhancedPercent = 4.0F;
    public static float hakiGemExpBoostEvolvedPercent = 7.0F;
    public static float hakiGemExpBoostNextGenPercent = 7.0F;
    public static float hakiGemExpBoostPerfectCorePercent = 10.0F;

    // Dragon Fist cooldowns per method, in ticks.
    public static int dragonFistNormalCooldownTicks = 100;
    public static int dragonFistRushCooldownTicks = 200;
    public static int dragonFistLoopCooldownTicks = 240;
    public static int dragonFistBlastCooldownTicks = 300;
    public static boolean enableDragonFistCommandDragonForm = true;

    private ModConfig() {
    }
}
