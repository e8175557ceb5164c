/*
 * Computes an experience bonus from gems socketed into the player's held item and every armour
 * slot, and adds it to an incoming gain. apply asks getTotalBoostBasisPoints for the summed rate,
 * which walks each host stack through the socket API and classifies each gem by item metadata or,
 * failing that, by a normalized key string. The rate for each tier comes from config, with a
 * built-in fallback. Rates are basis points (10000 = 100%). The leftover fraction of each bonus is
 * stored per channel in the player's persisted entity NBT, so apply reads it before computing and
 * writes it back after.
 */
package com.example.examplemod.haki;

import com.example.examplemod.CommonProxy;
import com.example.examplemod.ExampleMod;
import com.example.examplemod.ModConfig;
import com.example.examplemod.api.HexSocketAPI;
import com.example.examplemod.item.ItemGemIcons;
import com.example.examplemod.util.HexUnifiedNBT;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Applies the experience boost of gems socketed into the held item and armour
 * to incoming experience amounts.
 */
public final class HakiSocketExpBoost {

    /**
     * Divisor that turns a basis-point rate into a fraction; also the exclusive upper bound of any
     * stored carry value.
     */
    public static final int BASIS_POINTS = 10000;
    public static final int BASE_GEM_BPS = 200;       // 2%
    public static final int ENHANCED_GEM_BPS = 400;   // 4%
    public static final int EVOLVED_GEM_BPS = 700;    // 7%
    public static final int NEXT_GEN_GEM_BPS = 700;   // 7%
    public static final int PERFECT_CORE_BPS = 1000;  // 10%

    /**
     * Pill metadata 24-27 sits between the base range 0-23 and the evolved range and is always
     * rated zero.
     */
    private static final int META_PILL_DARKFIRE_FLAT = 24;
    private static final int META_PILL_DARKFIRE_ANIM = 25;
    private static final int META_PILL_FIRE_ANIM = 26;
    private static final int META_PILL_FIRE_FLAT = 27;
    /**
     * Perfect core 31 lies inside the evolved range 28-33, so classification must test it before
     * the range.
     */
    private static final int META_EVOLVED_FIRST = 28;
    private static final int META_PERFECT_CORE = 31;
    private static final int META_EVOLVED_LAST = 33;
    private static final int META_NEXT_GEN_FIRST = 34;
    private static final int META_NEXT_GEN_LAST = 40;

    /**
     * Nested compound path PlayerPersisted / HexHaki / SocketExpCarry under the player's entity
     * data; the innermost tag holds one long per normalized channel.
     */
    private static final String TAG_PLAYER_PERSISTED = "PlayerPersisted";
    private static final String TAG_HEX_HAKI = "HexHaki";
    private static final String TAG_SOCKET_EXP_CARRY = "SocketExpCarry";

    private HakiSocketExpBoost() {}

    /**
     * Null players and non-positive amounts pass through unchanged and leave the carry untouched,
     * as does a zero total rate.
     */
    public static long apply(EntityPlayer player, long baseAmount, String channel) {
        if (player == null || baseAmount <= 0L) return baseAmount;

        int boostBps = getTotalBoostBasisPoints(player);
        if (boostBps <= 0) return baseAmount;

        // The fractional remainder is kept per channel so small gains still add up over time.
        long product = safeMultiply(baseAmount, boostBps);
        // The stored carry is clamped to 0..9999 on read, so a tampered value cannot add more than
        // one extra point.
        long carry = getCarry(player, channel);
        long numerator = safeAdd(product, carry);
        // Example: base 3 at 700 bps gives product 2100; with carry 9000 the numerator is 11100,
        // so bonus is 1, carry becomes 1100, and 4 is returned.
        long bonus = numerator / BASIS_POINTS;
        long nextCarry = numerator % BASIS_POINTS;
        setCarry(player, channel, nextCarry);

        return safeAdd(baseAmount, bonus);
    }

    /**
     * Sums the held item and each armour slot; a null player or inventory yields 0, and null slots
     * add nothing.
     */
    public static int getTotalBoostBasisPoints(EntityPlayer player) {
        if (player == null || player.field_71071_by == null) return 0;
        long total = 0L;

        total += getHostBoostBasisPoints(player.func_70694_bm());

        ItemStack[] armour = player.field_71071_by.field_70460_b;
        if (armour != null) {
            for (int i = 0; i < armour.length; i++) {
                total += getHostBoostBasisPoints(armour[i]);
            }
        }

        // Tier rates can each reach Integer.MAX_VALUE, so the long total is clamped back into int
        // range.
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, total);
    }

    public static float getTotalBoostPercent(EntityPlayer player) {
        return getTotalBoostBasisPoints(player) / 100.0F;
    }

    /**
     * Any throwable from the socket API while counting makes the host contribute nothing rather
     * than abort the gain.
     */
    private static int getHostBoostBasisPoints(ItemStack host) {
        if (host == null) return 0;
        int filled;
        try {
            filled = HexSocketAPI.getSocketsFilled(host);
        } catch (Throwable ignored) {
            return 0;
        }
        if (filled <= 0) return 0;

        long total = 0L;
        // The gem stack and its stored key are fetched independently; if one lookup fails the slot
        // is still classified from the other, with null or empty standing in.
        for (int i = 0; i < filled; i++) {
            ItemStack gem = null;
            String key = "";
            try { gem = HexSocketAPI.getGemAt(host, i); } catch (Throwable ignored) {}
            try { key = HexSocketAPI.getGemKeyAt(host, i); } catch (Throwable ignored) {}
            total += classifyBoostBasisPoints(gem, key);
        }

        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, total);
    }

    /**
     * Metadata of our own gem item decides first; otherwise, or when the metadata matches no
     * range, the stored or derived key decides.
     */
    private static int classifyBoostBasisPoints(ItemStack gem, String storedKey) {
        if (gem != null && isOurGemItem(gem)) {
            int meta = gem.func_77960_j();
            if (isPillMeta(meta)) return 0;
            if (meta == META_PERFECT_CORE) return configuredBasisPoints(ModConfig.hakiGemExpBoostPerfectCorePercent, PERFECT_CORE_BPS);
            if (meta >= META_NEXT_GEN_FIRST && meta <= META_NEXT_GEN_LAST) return configuredBasisPoints(ModConfig.hakiGemExpBoostNextGenPercent, NEXT_GEN_GEM_BPS);
            if (meta >= META_EVOLVED_FIRST && meta <= META_EVOLVED_LAST) return configuredBasisPoints(ModConfig.hakiGemExpBoostEvolvedPercent, EVOLVED_GEM_BPS);
            // Base metas alternate by parity: meta 5 is odd and gets the enhanced rate (400 by
            // default), meta 4 gets the base rate (200).
            if (meta >= 0 && meta <= 23) return ((meta & 1) == 1)
                    ? configuredBasisPoints(ModConfig.hakiGemExpBoostEnhancedPercent, ENHANCED_GEM_BPS)
                    : configuredBasisPoints(ModConfig.hakiGemExpBoostBasePercent, BASE_GEM_BPS);
        }

        // The stored key is preferred; the gem's own key is derived only when the stored one
        // normalizes to empty.
        String key = normalizeKey(storedKey);
        if (key.length() <= 0 && gem != null) key = normalizeKey(deriveKey(gem));
        if (key.length() <= 0 || isPillKey(key)) return 0;

        // The rainbow key contains "evolved_", so it must be matched here, before the evolved
        // test, to get the perfect core rate.
        if (key.indexOf("perfect_core") >= 0 || key.indexOf("perfectcore") >= 0
                || key.indexOf("evolved_rainbow_gem") >= 0) return configuredBasisPoints(ModConfig.hakiGemExpBoostPerfectCorePercent, PERFECT_CORE_BPS);
        if (isNextGenKey(key)) return configuredBasisPoints(ModConfig.hakiGemExpBoostNextGenPercent, NEXT_GEN_GEM_BPS);
        // hasEvolvedMarker also catches gems whose key lacks the evolved prefix but whose NBT
        // flags them.
        if (key.indexOf("evolved_") >= 0 || hasEvolvedMarker(gem)) return configuredBasisPoints(ModConfig.hakiGemExpBoostEvolvedPercent, EVOLVED_GEM_BPS);
        // Animated key forms get the enhanced rate, mirroring odd base metadata.
        if (key.indexOf("_anim") >= 0 || key.indexOf("animated") >= 0 || key.indexOf("_loop") >= 0) {
            return configuredBasisPoints(ModConfig.hakiGemExpBoostEnhancedPercent, ENHANCED_GEM_BPS);
        }
        // Keys that match no known gem pattern give 0.
        if (isOurGemKey(key)) return configuredBasisPoints(ModConfig.hakiGemExpBoostBasePercent, BASE_GEM_BPS);

        return 0;
    }

    /**
     * Percent to basis points: 2.5 becomes 250, negatives become 0, NaN or infinite uses the
     * fallback, and huge values saturate at Integer.MAX_VALUE.
     */
    private static int configuredBasisPoints(float percent, int fallback) {
        if (Float.isNaN(percent) || Float.isInfinite(percent)) return Math.max(0, fallback);
        double basisPoints = Math.max(0.0D, percent) * 100.0D;
        if (basisPoints >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return Math.max(0, (int) Math.round(basisPoints));
    }

    /**
     * Matches by item class or by identity with either registered instance; both statics may be
     * null before registration.
     */
    private static boolean isOurGemItem(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) return false;
        if (stack.func_77973_b() instanceof ItemGemIcons) return true;
        if (ExampleMod.GEM_ICONS != null && stack.func_77973_b() == ExampleMod.GEM_ICONS) return true;
        return CommonProxy.HEX_GEM_ICONS != null && stack.func_77973_b() == CommonProxy.HEX_GEM_ICONS;
    }

    private static boolean isPillMeta(int meta) {
        return meta == META_PILL_DARKFIRE_FLAT || meta == META_PILL_DARKFIRE_ANIM
                || meta == META_PILL_FIRE_ANIM || meta == META_PILL_FIRE_FLAT;
    }

    /**
     * Plain substring tests, so any key containing one of these fragments counts as a pill.
     */
    private static boolean isPillKey(String key) {
        return key.indexOf("pill_") >= 0 || key.indexOf("fire_pill") >= 0 || key.indexOf("darkfire_pill") >= 0;
    }

    private static boolean isOurGemKey(String key) {
        return key.indexOf("orb_gem_") >= 0 || key.indexOf("evolved_") >= 0
                || isNextGenKey(key)
                || key.indexOf("perfect_core") >= 0 || key.indexOf("perfectcore") >= 0;
    }

    private static boolean isNextGenKey(String key) {
        return key.indexOf("celestial_core") >= 0 || key.indexOf("crystalline_ocean") >= 0
                || key.indexOf("glitch_prism") >= 0 || key.indexOf("void_relic") >= 0
                || key.indexOf("astral_prism") >= 0 || key.indexOf("dream_gem") >= 0
                || key.indexOf("abyss_gem") >= 0;
    }

    /**
     * A missing tag or missing HexEvolved flag reads as false; a null gem is handled here, so
     * callers need not check.
     */
    private static boolean hasEvolvedMarker(ItemStack gem) {
        try {
            NBTTagCompound tag = gem == null ? null : gem.func_77978_p();
            return tag != null && tag.func_74767_n("HexEvolved");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Order is HexGemKey string tag (NBT type 8), then GemKey, then the ItemGemIcons variant name
     * indexed by metadata; out-of-range metadata or a foreign item gives "".
     */
    private static String deriveKey(ItemStack gem) {
        if (gem == null) return "";
        try {
            NBTTagCompound tag = gem.func_77978_p();
            if (tag != null) {
                if (tag.func_150297_b("HexGemKey", 8)) return tag.func_74779_i("HexGemKey");
                if (tag.func_150297_b("GemKey", 8)) return tag.func_74779_i("GemKey");
            }
        } catch (Throwable ignored) {}

        try {
            if (!(gem.func_77973_b() instanceof ItemGemIcons)) return "";
            int meta = gem.func_77960_j();
            if (meta < 0 || meta >= ItemGemIcons.VARIANTS.length) return "";
            return ItemGemIcons.VARIANTS[meta];
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Example: " Gems\Orb_Gem_A.png" becomes "orb_gem_a" after trimming, lowercasing, unifying
     * separators, keeping the last path segment and dropping the extension; "orb_gem_a@2" loses
     * its frame suffix the same way.
     */
    private static String normalizeKey(String raw) {
        if (raw == null) return "";
        String key = raw.trim().toLowerCase(Locale.ENGLISH).replace('\\', '/');
        int slash = key.lastIndexOf('/');
        // A trailing slash leaves the key whole rather than producing an empty name.
        if (slash >= 0 && slash + 1 < key.length()) key = key.substring(slash + 1);
        if (key.endsWith(".png")) key = key.substring(0, key.length() - 4);
        int frame = key.indexOf('@');
        if (frame >= 0) key = key.substring(0, frame);
        return key;
    }

    /**
     * Reads without creating tags; an absent path or channel entry reads as 0.
     */
    private static long getCarry(EntityPlayer player, String channel) {
        NBTTagCompound carry = getCarryTag(player, false);
        if (carry == null) return 0L;
        long value = carry.func_74763_f(normalizeChannel(channel));
        return Math.max(0L, Math.min(BASIS_POINTS - 1, value));
    }

    /**
     * Creates the tag path on demand; the value is clamped to 0..9999 before storing.
     */
    private static void setCarry(EntityPlayer player, String channel, long value) {
        NBTTagCompound carry = getCarryTag(player, true);
        if (carry == null) return;
        carry.func_74772_a(normalizeChannel(channel), Math.max(0L, Math.min(BASIS_POINTS - 1, value)));
    }

    /**
     * With create false, returns null at the first missing level so reads never add tags; with
     * create true, each missing compound (NBT type 10) is built and attached.
     */
    private static NBTTagCompound getCarryTag(EntityPlayer player, boolean create) {
        if (player == null) return null;
        NBTTagCompound entity = HexUnifiedNBT.entityData(player);
        if (entity == null) return null;

        NBTTagCompound persisted;
        if (entity.func_150297_b(TAG_PLAYER_PERSISTED, 10)) {
            persisted = entity.func_74775_l(TAG_PLAYER_PERSISTED);
        } else {
            if (!create) return null;
            persisted = new NBTTagCompound();
            entity.func_74782_a(TAG_PLAYER_PERSISTED, persisted);
        }

        NBTTagCompound haki;
        if (persisted.func_150297_b(TAG_HEX_HAKI, 10)) {
            haki = persisted.func_74775_l(TAG_HEX_HAKI);
        } else {
            if (!create) return null;
            haki = new NBTTagCompound();
            persisted.func_74782_a(TAG_HEX_HAKI, haki);
        }

        if (haki.func_150297_b(TAG_SOCKET_EXP_CARRY, 10)) return haki.func_74775_l(TAG_SOCKET_EXP_CARRY);
        if (!create) return null;
        NBTTagCompound carry = new NBTTagCompound();
        haki.func_74782_a(TAG_SOCKET_EXP_CARRY, carry);
        return carry;
    }

    /**
     * Null or empty channels share "general"; other characters become underscores, so "Mob Kill"
     * maps to "mob_kill" and shares its carry with "mob-kill".
     */
    private static String normalizeChannel(String channel) {
        if (channel == null || channel.length() <= 0) return "general";
        StringBuilder out = new StringBuilder();
        String lower = channel.toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            out.append((Character.isLetterOrDigit(c) || c == '_') ? c : '_');
        }
        return out.length() <= 0 ? "general" : out.toString();
    }

    /**
     * Saturating add: clamps to Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping.
     */
    private static long safeAdd(long a, long b) {
        if (b > 0L && a > Long.MAX_VALUE - b) return Long.MAX_VALUE;
        if (b < 0L && a < Long.MIN_VALUE - b) return Long.MIN_VALUE;
        return a + b;
    }

    /**
     * Saturating multiply: each sign combination is checked by division before multiplying, so an
     * overflowing product clamps to the matching extreme.
     */
    private static long safeMultiply(long a, long b) {
        if (a == 0L || b == 0L) return 0L;
        if (a > 0L && b > 0L && a > Long.MAX_VALUE / b) return Long.MAX_VALUE;
        if (a < 0L && b < 0L && a < Long.MAX_VALUE / b) return Long.MAX_VALUE;
        if (a > 0L && b < 0L && b < Long.MIN_VALUE / a) return Long.MIN_VALUE;
        if (a < 0L && b > 0L && a < Long.MIN_VALUE / b) return Long.MIN_VALUE;
        return a * b;
    }
}
