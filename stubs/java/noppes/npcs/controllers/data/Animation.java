// Stand-in for CustomNPCs' Animation: an animation as read from its NBT form.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.NBTTagCompound;

public class Animation {
    public NBTTagCompound nbt = new NBTTagCompound();

    public void readFromNBT(NBTTagCompound compound) {
        nbt = compound;
    }
}
