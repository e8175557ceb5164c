// Stand-in for Minecraft 1.7.10's EntityPlayerSP: the local player, with its movement input.
package net.minecraft.client.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.util.IChatComponent;
import net.minecraft.util.MovementInput;
import net.minecraft.world.World;

public class EntityPlayerSP extends AbstractClientPlayer {
    /**
     * Starts set here, while Minecraft leaves it null until the client assigns
     * MovementInputFromOptions.
     */
    public MovementInput field_71158_b = new MovementInput();
    protected final Minecraft field_71159_c;

    public EntityPlayerSP(Minecraft mc, World world, String name) {
        super(world, name);
        field_71159_c = mc;
    }

    public void func_145747_a(IChatComponent message) {
        field_71159_c.field_71456_v.func_73827_b().func_146227_a(message);
    }
}
