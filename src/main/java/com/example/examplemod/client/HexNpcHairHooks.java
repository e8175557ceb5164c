/*
 * Applies a server hair sync on the client: finds the entity by id in the client world, then
 * clears its hair profile or applies the one given.
 */
package com.example.examplemod.client;

import com.example.examplemod.npc.hair.HexNpcHairData;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.nbt.NBTTagCompound;

/** Client side of PacketHexNpcHairSync: the client's copy of the NPC takes or drops the profile. */
@SideOnly(Side.CLIENT)
public final class HexNpcHairHooks {

    private HexNpcHairHooks() {}

    public static void applyClientSync(int entityId, boolean clear, NBTTagCompound profile) {
        Minecraft mc = Minecraft.func_71410_x();
        Entity entity = mc == null || mc.field_71441_e == null ? null : mc.field_71441_e.func_73045_a(entityId);
        // The entity may not be loaded on this client, or there may be no client world; the sync
        // is then dropped, not kept for later.
        if (entity == null) return;
        if (clear) HexNpcHairData.clear(entity);
        else HexNpcHairData.apply(entity, profile);
    }
}
