package com.example.examplemod.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The modern particle ids the mod knows and their frames. An id resolves whether it is given
 * namespaced ("minecraft:splash"), in any case or spacing, or under the older camel-case names
 * the client code still uses ("bubblePop", "waterWake", "suspendedDepth"). Each frame is a
 * texture id; a particle with more than one frame plays them over its life.
 */
public final class HexModernParticleCatalog {
    private static final Map<String, String[]> FRAMES = new LinkedHashMap<String, String[]>();
    /** Ids without underscores ("bubblepop") and legacy names, to the modern id. */
    private static final Map<String, String> ALIASES = new HashMap<String, String>();

    static {
        add("glow", "glow", 1);
        add("flash", "flash", 1);
        add("trail", "trail", 1);
        add("spark", "spark", 4);
        add("electric_spark", "spark", 4);
        add("enchanted_hit", "enchanted_hit", 1);
        add("dust_plume", "smoke", 4);
        add("sonic_boom", "sonic_boom", 4);
        add("gust", "gust", 4);
        add("small_gust", "gust", 4);
        add("sculk_charge", "sculk_charge", 1);
        add("sculk_charge_pop", "sculk_charge_pop", 4);
        add("sculk_soul", "sculk_soul", 4);
        add("soul", "soul", 4);
        add("goldheart", "goldheart", 1);
        add("flame", "flame", 1);
        add("copper_fire_flame", "copper_fire_flame", 1);
        add("soul_fire_flame", "soul_fire_flame", 1);
        add("dragon_breath", "dragon_breath", 4);
        add("bubble", "bubble", 1);
        add("bubble_column_up", "bubble", 1);
        add("current_down", "bubble", 1);
        add("bubble_pop", "bubble_pop", 4);
        add("splash", "splash", 4);
        add("fishing", "splash", 4);
        add("rain", "splash", 4);
        add("underwater", "underwater", 1);
        add("dolphin", "underwater", 1);
        add("sweep_attack", "sweep", 4);
        add("sweep", "sweep", 4);
        add("totem_of_undying", "glitter", 4);
        add("glitter", "glitter", 4);
        add("witch", "witch", 1);
        add("effect", "effect", 1);
        add("entity_effect", "effect", 1);
        add("smoke", "smoke", 4);
        add("big_smoke", "smoke", 4);
        add("cloud", "smoke", 4);
        add("white_smoke", "smoke", 4);
        ALIASES.put("waterbubble", "bubble");
        ALIASES.put("waterwake", "fishing");
        ALIASES.put("wake", "fishing");
        ALIASES.put("suspendeddepth", "underwater");
    }

    private HexModernParticleCatalog() {}

    private static void add(String id, String texture, int frames) {
        String[] ids = new String[frames];
        for (int i = 0; i < frames; i++) ids[i] = frames == 1 ? texture : texture + "_" + i;
        FRAMES.put(id, ids);
        ALIASES.put(id.replace("_", ""), id);
    }

    /** The modern id of a particle name, or "" when it is not one the mod knows. */
    public static String resolve(String id) {
        String s = sanitizeTextureId(id);
        if (FRAMES.containsKey(s)) return s;
        String alias = ALIASES.get(s.replace("_", ""));
        return alias == null ? "" : alias;
    }

    /** Lower case, without namespace, every character other than a-z, 0-9 and _ turned into _. */
    public static String sanitizeTextureId(String id) {
        if (id == null) return "";
        String s = id.trim().toLowerCase();
        s = s.substring(s.indexOf(':') + 1);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            out.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') ? c : '_');
        }
        return out.toString();
    }

    public static boolean isKnown(String id) {
        return resolve(id).length() > 0;
    }

    public static int frameCount(String id) {
        return particleFrameTextureIds(id).length;
    }

    public static String[] particleIds() {
        return FRAMES.keySet().toArray(new String[0]);
    }

    /** Every frame texture id once, in the order of the particles that first name it. */
    public static String[] textureIds() {
        List<String> out = new ArrayList<String>();
        for (String[] frames : FRAMES.values()) {
            for (String t : frames) {
                if (!out.contains(t)) out.add(t);
            }
        }
        return out.toArray(new String[0]);
    }

    public static String[] particleFrameTextureIds(String id) {
        String[] frames = FRAMES.get(resolve(id));
        return frames == null ? new String[0] : frames.clone();
    }

    public static String[] animatedParticleIds() {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, String[]> e : FRAMES.entrySet()) {
            if (e.getValue().length > 1) out.add(e.getKey());
        }
        return out.toArray(new String[0]);
    }
}
