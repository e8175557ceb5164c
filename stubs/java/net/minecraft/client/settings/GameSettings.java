// Stand-in for Minecraft 1.7.10's GameSettings: the inventory key.
package net.minecraft.client.settings;

public class GameSettings {
    public KeyBinding field_151445_Q = new KeyBinding("key.inventory", 18, "key.categories.inventory");
}
