package com.example.examplemod.item;

import net.minecraft.item.Item;

/** The mod's gem item; the meta picks the gem. */
public class ItemGemIcons extends Item {
    /**
     * One key per meta: orb gems 0-23 in base/enhanced pairs, pills 24-27, evolved gems 28-33
     * with the perfect core at 31, next-gen gems 34-40.
     */
    public static final String[] VARIANTS = {
        "orb_gem_1", "orb_gem_1_anim", "orb_gem_2", "orb_gem_2_anim",
        "orb_gem_3", "orb_gem_3_anim", "orb_gem_4", "orb_gem_4_anim",
        "orb_gem_5", "orb_gem_5_anim", "orb_gem_6", "orb_gem_6_anim",
        "orb_gem_7", "orb_gem_7_anim", "orb_gem_8", "orb_gem_8_anim",
        "orb_gem_9", "orb_gem_9_anim", "orb_gem_10", "orb_gem_10_anim",
        "orb_gem_11", "orb_gem_11_anim", "orb_gem_12", "orb_gem_12_anim",
        "darkfire_pill", "darkfire_pill_anim", "fire_pill_anim", "fire_pill",
        "evolved_gem_1", "evolved_gem_2", "evolved_gem_3", "perfect_core", "evolved_gem_4", "evolved_gem_5",
        "celestial_core", "crystalline_ocean", "glitch_prism", "void_relic",
        "astral_prism", "dream_gem", "abyss_gem"
    };

    public ItemGemIcons() {
        func_77627_a(true);
    }
}
