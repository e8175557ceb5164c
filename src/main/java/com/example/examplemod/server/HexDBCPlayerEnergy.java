package com.example.examplemod.server;

import com.example.examplemod.util.HexUnifiedNBT;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentText;

/** Dragon Block C's Ki, the player's persisted jrmcEnrgy. */
public final class HexDBCPlayerEnergy {
    private static final String KEY_KI = "jrmcEnrgy";

    private HexDBCPlayerEnergy() {}

    /**
     * Takes percent of the player's Ki, at least min. Returns false and takes nothing when the
     * player has less; tell then says so in chat.
     */
    public static boolean consumeKi(EntityPlayer p, int percent, int min, boolean tell, String reason) {
        if (p == null) return false;
        NBTTagCompound persisted = HexUnifiedNBT.peekRawPlayerPersisted(p);
        int ki = persisted == null ? 0 : Math.max(0, persisted.func_74762_e(KEY_KI));
        long cost = Math.max((long) Math.max(0, min), (long) ki * Math.max(0, percent) / 100L);
        if (cost <= 0L) return true;
        if (ki < cost) {
            if (tell) {
                p.func_145747_a(new ChatComponentText("\u00A7cNot enough Ki"
                        + (reason == null || reason.length() == 0 ? "" : " for " + reason)
                        + " (" + cost + " needed, " + ki + " left)."));
            }
            return false;
        }
        persisted.func_74768_a(KEY_KI, (int) (ki - cost));
        return true;
    }

    /** A Dragon Fist's Ki: a share of the player's Ki that grows with the method (normal, rush, loop, blast). */
    public static boolean consumeDragonFistKi(EntityPlayer p, byte attack, boolean tell) {
        int method = attack & 3;
        return consumeKi(p, 5 + 3 * method, 100 * (method + 1), tell,
                "Dragon Fist " + new String[] {"Normal", "Rush", "Loop", "Blast"}[method]);
    }
}
