package com.example.examplemod.client.haki;

import com.example.examplemod.haki.WeaponHakiHelper;
import com.example.examplemod.util.HexUnifiedNBT;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;

/**
 * The local player's coating as the server answered it: the mode goes on the held weapon (the
 * inventory sync brings the server's stack after it), the haki level into the client player's
 * persisted data, where WeaponHakiHelper's level rules (hardening) read it on the client too.
 */
@SideOnly(Side.CLIENT)
public final class VanillaHakiClientState {
    private static final String KEY_PLAYER_LEVEL = "HexWeaponHakiLevel";

    private VanillaHakiClientState() {}

    /** Called by PacketWeaponHakiModeSync on the client thread. */
    public static void sync(int mode, int level) {
        EntityPlayer player = localPlayer();
        if (player == null) return;
        HexUnifiedNBT.ensureRawPlayerPersisted(player).func_74768_a(KEY_PLAYER_LEVEL, WeaponHakiHelper.clampLevel(level));
        ItemStack held = player.func_70694_bm();
        if (held != null && WeaponHakiHelper.canApply(held)) WeaponHakiHelper.setMode(held, mode);
    }

    public static int getModeForStack(ItemStack stack) {
        return stack != null && WeaponHakiHelper.canApply(stack) ? WeaponHakiHelper.getMode(stack) : 0;
    }

    public static int getSyncedLevel(EntityPlayer player) {
        return WeaponHakiHelper.getPlayerHakiLevel(player == null ? localPlayer() : player);
    }

    private static EntityPlayer localPlayer() {
        Minecraft mc = Minecraft.func_71410_x();
        return mc == null ? null : mc.field_71439_g;
    }
}
