/*
 * Caches swimming modes on the client, keyed by entity id. sync writes an entry and pushes the
 * mode onto the matching player through ModernSwimmingHooks, and predictLocal routes the local
 * player through that same path. A NONE mode deletes the entry instead of storing it. After that,
 * getMode falls back to the value held by the hooks. Each entry records the world time of its last
 * update, so tickCleanup can drop entries not refreshed within 80 ticks. clearAll drops every
 * entry and clears the hooks on players in the current world.
 */
package com.example.examplemod.client.swim;

import com.example.examplemod.swim.ModernSwimmingHooks;
import com.example.examplemod.swim.ModernSwimmingState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public final class ModernSwimmingClientState {
    private static final Map<Integer, Entry> STATES = new HashMap<Integer, Entry>();
    /**
     * 80 world ticks, which is 4 seconds at 20 ticks per second.
     */
    private static final long STALE_TICKS = 80L;

    private ModernSwimmingClientState() {
    }

    public static void sync(int entityId, int rawMode, boolean sprint) {
        Minecraft mc = Minecraft.func_71410_x();
        // With no world the timestamp is 0, and such an entry is only removed by a NONE sync or
        // clearAll.
        long now = mc == null || mc.field_71441_e == null ? 0L : mc.field_71441_e.func_82737_E();
        byte mode = ModernSwimmingState.sanitize(rawMode);
        // The hooks are set to NONE as well, so the getMode fallback agrees with the removed
        // entry.
        if (mode == ModernSwimmingState.NONE) {
            STATES.remove(Integer.valueOf(entityId));
            if (mc != null && mc.field_71441_e != null) {
                Entity entity = mc.field_71441_e.func_73045_a(entityId);
                if (entity instanceof EntityPlayer) {
                    ModernSwimmingHooks.setMode((EntityPlayer) entity, mode);
                }
            }
            return;
        }

        Entry entry = STATES.get(Integer.valueOf(entityId));
        if (entry == null) {
            entry = new Entry();
            STATES.put(Integer.valueOf(entityId), entry);
        }
        entry.mode = mode;
        entry.sprinting = sprint;
        entry.lastTick = now;

        if (mc != null && mc.field_71441_e != null) {
            Entity entity = mc.field_71441_e.func_73045_a(entityId);
            if (entity instanceof EntityPlayer) {
                ModernSwimmingHooks.setMode((EntityPlayer) entity, mode);
            }
        }
    }

    public static void predictLocal(EntityPlayer player, int rawMode, boolean sprint) {
        if (player == null) {
            return;
        }
        sync(player.func_145782_y(), rawMode, sprint);
    }

    public static byte getMode(EntityPlayer player) {
        if (player == null) {
            return ModernSwimmingState.NONE;
        }
        Entry entry = STATES.get(Integer.valueOf(player.func_145782_y()));
        // A cached entry wins; without one, the mode held by the hooks is returned.
        return entry != null ? entry.mode : ModernSwimmingHooks.getMode(player);
    }

    public static boolean isSprintSwimming(EntityPlayer player) {
        if (player == null) {
            return false;
        }
        Entry entry = STATES.get(Integer.valueOf(player.func_145782_y()));
        // Sprinting counts only together with SWIMMING, so a stored sprint flag has no effect in
        // other modes.
        return entry != null && entry.sprinting && entry.mode == ModernSwimmingState.SWIMMING;
    }

    public static void tickCleanup() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71441_e == null) {
            // Without a world no entity can be looked up, so entries are dropped without clearing
            // any hooks.
            STATES.clear();
            return;
        }

        long now = mc.field_71441_e.func_82737_E();
        Iterator<Map.Entry<Integer, Entry>> iterator = STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Entry> mapEntry = iterator.next();
            Entry entry = mapEntry.getValue();
            // Entries stamped without a world time (lastTick <= 0) are never treated as stale.
            if (entry == null || (entry.lastTick > 0L && now - entry.lastTick > STALE_TICKS)) {
                Entity entity = mc.field_71441_e.func_73045_a(mapEntry.getKey().intValue());
                if (entity instanceof EntityPlayer) {
                    ModernSwimmingHooks.clear((EntityPlayer) entity);
                }
                iterator.remove();
            }
        }
    }

    public static void clearAll() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc != null && mc.field_71441_e != null) {
            for (Integer id : STATES.keySet()) {
                Entity entity = mc.field_71441_e.func_73045_a(id.intValue());
                if (entity instanceof EntityPlayer) {
                    ModernSwimmingHooks.clear((EntityPlayer) entity);
                }
            }
        }
        // Cleared after the loop, because the loop reads the key set.
        STATES.clear();
    }

    private static final class Entry {
        byte mode;
        boolean sprinting;
        long lastTick;
    }
}
