// Stand-in for Minecraft 1.7.10's Material: air, rock and water.
package net.minecraft.block.material;

public class Material {
    public static final Material field_151579_a = new Material(false); // air
    public static final Material field_151576_e = new Material(true);  // rock
    public static final Material field_151586_h = new Material(false); // water

    private final boolean solid;

    public Material(boolean solid) {
        this.solid = solid;
    }

    /** blocksMovement */
    public boolean func_76230_c() { return solid; }
}
