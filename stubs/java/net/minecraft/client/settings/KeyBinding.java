// Stand-in for Minecraft 1.7.10's KeyBinding: a named key whose presses are counted.
package net.minecraft.client.settings;

import java.util.ArrayList;
import java.util.List;

public class KeyBinding {
    private static final List<KeyBinding> ALL = new ArrayList<KeyBinding>();
    private final int keyCode;
    private int pressTime;

    public KeyBinding(String description, int keyCode, String category) {
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public int func_151463_i() { return keyCode; }

    /** isPressed: consumes one press. */
    public boolean func_151468_f() {
        if (pressTime == 0) return false;
        pressTime--;
        return true;
    }

    /** onTick: a press of the key. */
    public static void func_74507_a(int keyCode) {
        // Counts all bindings on the code; Minecraft, one.
        for (KeyBinding k : ALL) if (k.keyCode == keyCode) k.pressTime++;
    }
}
