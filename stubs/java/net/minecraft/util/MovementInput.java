// Stand-in for Minecraft 1.7.10's MovementInput: the player's movement keys this tick.
package net.minecraft.util;

public class MovementInput {
    public float field_78902_a; // moveStrafe
    public float field_78900_b; // moveForward
    public boolean field_78901_c; // jump
    public boolean field_78899_d; // sneak
}
