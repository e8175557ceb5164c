// Stand-in for Minecraft 1.7.10's Block: a block type of some material.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class Block {
    private final Material field_149764_J;

    public Block(Material material) {
        field_149764_J = material;
    }

    /** getMaterial */
    public Material func_149688_o() { return field_149764_J; }
}
