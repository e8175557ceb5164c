package com.example.examplemod.item;

import net.minecraft.item.Item;

/** The legacy items the mod registers. */
public final class LegacyFoodItems {
    public static Item TOTEM_OF_UNDYING;

    private LegacyFoodItems() {}
}
