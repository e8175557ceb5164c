// Stand-in for Minecraft 1.7.10's Blocks: the three block types the stand-in world holds.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public class Blocks {
    public static final Block field_150350_a = new Block(Material.field_151579_a); // air
    public static final Block field_150348_b = new Block(Material.field_151576_e); // stone
    public static final Block field_150355_j = new Block(Material.field_151586_h); // water
}
