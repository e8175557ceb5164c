// Stand-in for Minecraft 1.7.10's EntityPlayer: name, inventory, capabilities; its update
// fires FML's player tick (START and END) as Forge's patch does.
package net.minecraft.entity.player;

import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class EntityPlayer extends EntityLivingBase {
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private final String name;

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
    }

    public String func_70005_c_() { return name; }

    public float func_70047_e() { return 1.62F; }

    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }

    public void func_70071_h_() {
        FMLCommonHandler.instance().onPlayerPreTick(this);
        super.func_70071_h_();
        FMLCommonHandler.instance().onPlayerPostTick(this);
    }

    /** attackTargetEntityWithCurrentItem: Forge's AttackEntityEvent, then the hit at the attack damage. */
    public void func_71059_n(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        // Deals only the attack damage attribute here, while the real method also checks whether
        // the target can be attacked and adds enchantment bonus, critical hits and knockback.
        target.func_70097_a(DamageSource.func_76358_a(this), (float) func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e());
    }

    public abstract void func_145747_a(IChatComponent message);

    public abstract boolean func_70003_b(int permissionLevel, String command);
}
