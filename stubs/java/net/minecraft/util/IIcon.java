// Stand-in for Minecraft 1.7.10's IIcon: a sprite's place on a texture atlas.
package net.minecraft.util;

public interface IIcon {
    int func_94211_a(); // width
    int func_94216_b(); // height
    float func_94209_e(); // min U
    float func_94212_f(); // max U
    float func_94206_g(); // min V
    float func_94210_h(); // max V
}
